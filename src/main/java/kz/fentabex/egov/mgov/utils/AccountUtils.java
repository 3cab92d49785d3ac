/*
 * Fetches a signed-in user's private-cabinet data over HTTP for a ticket: the profile, per-section
 * data, section subscription state, subscribe and unsubscribe actions, the service agreement text
 * and the avatar image. Each method builds a URL from a UrlEnum base path and sends it through
 * HttpUtils. It then reads the response body, records the URL, status and body through
 * StoredUtils.SaveStringToLog, and on status 200 maps the JSON with Gson into a model type. Most
 * methods turn failures into an Exception whose message is a numeric code: the HTTP status, or
 * 2000, 1000 or 60000 for a connect timeout, a socket timeout and anything else.
 * requestPersonProfile and requestAvatar instead swallow failures and return null, and
 * requestRefreshSectionData and requestSectionRefreshData return null on a non-200 status.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.ClinicAttachments;
import kz.fentabex.egov.mgov.model.DebtorRegister;
import kz.fentabex.egov.mgov.model.DriverLicenseInfo;
import kz.fentabex.egov.mgov.model.LegalEntityParticipant;
import kz.fentabex.egov.mgov.model.LicensesInfo;
import kz.fentabex.egov.mgov.model.Marital;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.RealEstatesInfo;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.SocialStatusesInfo;
import kz.fentabex.egov.mgov.model.TransportInfo;
import kz.fentabex.egov.mgov.model.TransportPenaltiesInfo;
import kz.fentabex.egov.mgov.model.activation.Avatar;
import kz.fentabex.egov.mgov.model.personal_dossie.BaseRefreshData;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds only static request methods, a section-index enum and a private response wrapper; no state
 * is shared between calls, since every method creates its own reader and Gson instance.
 */
public class AccountUtils {

    @SneakyThrows
    public static PersonProfile createBasicProfile(Context context, String ticketId) {
        BufferedReader in = null;
        // Starts at 200 so that if the request fails before a status is read, the finally block
        // adds no second throw and the catch block's code propagates.
        Integer responseCode = 200;
        PersonProfile personProfile = null;
        String line;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context,  UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() +"/?ticket="+ticketId);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Each line is re-joined with the platform line separator, so the body string ends
            // with one trailing separator, which Gson skips as whitespace.
            StringBuffer sb = new StringBuffer("");
            String nl = System.getProperty("line.separator");

            while((line = in.readLine()) != null) {
                sb.append(line + nl);
            }

            String result = sb.toString();
            // The exchange is logged before the status is checked, so failed responses are
            // recorded too.
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+"/?ticket="+ticketId, "", "GET",
                    new byte[0], responseCode, result);

            // On any other status personProfile stays null and the finally block throws the
            // status; for example, a 404 becomes an Exception with message "404".
            if(responseCode == 200) {
                Gson gson = new Gson();
                personProfile = gson.fromJson(result, PersonProfile.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch (JsonParseException ex) {
            // Malformed JSON is reported as status 500: the code is set here and thrown later by
            // the finally block rather than directly.
            responseCode = 500;
        } catch(Exception e) {
            // Any other failure, including an IOException while reading lines, becomes code 60000.
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            // a non-200 status code takes precedence over the error code thrown above
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
        }

        return personProfile;
    }


    /**
     * Sends the same request and parses it the same way as createBasicProfile, but swallows every
     * failure; callers can tell success only by a non-null result, with no status or error code
     * reported.
     */
    @SneakyThrows
    public static PersonProfile requestPersonProfile(Context context, String ticketId) {
        BufferedReader in = null;
        Integer responseCode = 200;
        PersonProfile personProfile = null;
        String line;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context,  UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() +"/?ticket="+ticketId);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String nl = System.getProperty("line.separator");

            while((line = in.readLine()) != null) {
                sb.append(line + nl);
            }

            String result = sb.toString();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+"/?ticket="+ticketId, "", "GET",
                    new byte[0], responseCode, result);

            // A non-200 status leaves the profile null without any exception.
            if(responseCode == 200) {
                Gson gson = new Gson();
                personProfile = gson.fromJson(result, PersonProfile.class);
            }

        } catch(ConnectTimeoutException e) {
            // failures are ignored, the profile stays null
        } catch(SocketTimeoutException e) {
        } catch (JsonParseException ex) {
        } catch(Exception e) {
        } finally {
            // The reader is closed on every path; an IOException from close itself still escapes
            // through @SneakyThrows.
            if(in != null) {
                in.close();
            }
        }

        return personProfile;
    }

    /**
     * Fetches one section table by tableType and only logs it; the body is discarded, so the
     * effects are the log entry and the exception on failure.
     */
    @SneakyThrows
    public static void requestProfileSections(Context context, String section, String ticket) {
        BufferedReader in = null;
        Integer responseCode = 200;
        String line;
        String result = "";

        try {
            // Uses PRIVATE_CABINET_BASE_PATH with the section as a tableType query parameter,
            // unlike the V2 path-segment form the other section methods use.
            HttpResponse response = HttpUtils.makeGetRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH.get()+ "/?tableType=" +section+"&ticket="+ticket);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String nl = System.getProperty("line.separator");

            while((line = in.readLine()) != null) {
                sb.append(line + nl);
            }

            result = sb.toString();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH.get()+ "/?tableType=" +section+"&ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
            // Runs after the status check, so it is skipped whenever a non-200 status throws, but
            // still runs while a catch block's exception is propagating with status 200.
            Log.e("", "requestProfileSections: "+ section  );
        }

    }


    /**
     * Requests the main-page resource and parses it into PersonProfile, mapping errors as
     * createBasicProfile does, including 500 for malformed JSON.
     */
    @SneakyThrows
    public static PersonProfile requestCheckAgreementAcceptance(Context context, String ticketId) {
        BufferedReader in = null;
        Integer responseCode = 200;
        PersonProfile personProfile = null;
        String line;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context,  UrlEnum.PRIVATE_CABINET_BASE_PATH.get() +"/main-page?ticket="+ticketId);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String nl = System.getProperty("line.separator");

            while((line = in.readLine()) != null) {
                sb.append(line + nl);
            }

            String result = sb.toString();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH.get()+"/main-page?ticket="+ticketId, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();
                personProfile = gson.fromJson(result, PersonProfile.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch (JsonParseException ex) {
            responseCode = 500;
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
        }

        return personProfile;
    }

    /**
     * Returns the raw first line of the body, not a parsed object; the log treats "0" as
     * unsubscribed and any other value as subscribed.
     */
    @SneakyThrows
    public static String requestSectionCheckSubscription(Context context, String section, String ticket) {
        BufferedReader in = null;
        Integer responseCode = 200;
        String result = "";

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/"+section+"?ticket="+ticket);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // readLine returns null for an empty body, so the method can return null; in that case
            // the log says Subscribed, because "0".equals(null) is false.
            result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/"+section+"?ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();
                // A body that is not valid JSON makes Gson throw JsonParseException, which the
                // generic catch turns into code 60000.
                ResponseContainer container = gson.fromJson(result, ResponseContainer.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
            Log.e("", section+" is: "+ ("0".equals(result) ?"Unsubscribed":"Subscribed") );
        }
        return result;
    }

    /**
     * Asks the server to synchronize one section and returns the ResponseInfo it sends back.
     */
    @SneakyThrows
    public static ResponseInfo requestRefreshSectionData(Context context, String section, String ticket) {
        BufferedReader in = null;
        // The finally block here never checks this value, so a non-200 status falls through to
        // return null instead of throwing.
        Integer responseCode = 204;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/synchronize-section/" +section+"?ticket="+ticket);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Only the first line of the body is read and parsed.
            String result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/synchronize-section/" +section+"?ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();
                // Returning inside try still runs finally, which closes the reader before the
                // value reaches the caller.
                return gson.fromJson(result, ResponseInfo.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
        }

        return null;
    }
    /**
     * Maps the enum constant to a path name through its position in a string resource array,
     * fetches that section and parses it into the model type matching the constant.
     */
    @SneakyThrows
    public static BaseRefreshData requestSectionRefreshData(Context context, SectionsPos section, String ticket) {
        BufferedReader in = null;
        Integer responseCode = 204;

        try {
            // SectionsPos values are indexes into this array, so the array order must match the
            // enum; for example, MARRIAGE has value 3, so the fourth entry becomes the path
            // segment and the body is parsed as Marital.
            String[] sectionsSubscribable_userProfile = context.getResources().getStringArray(R.array.available_sectionsSubscribable_userProfile);
            // An index past the array's end throws ArrayIndexOutOfBoundsException, which the
            // generic catch turns into code 60000.
            final String sectionName = sectionsSubscribable_userProfile[section.get()];
            HttpResponse response = HttpUtils.makeGetRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/"+sectionName+"?ticket="+ticket);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/"+sectionName+"?ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();

                // Each returned model type has to be assignable to BaseRefreshData for these
                // returns to compile.
                switch (section){
                    // ADDRESSES and DOCUMENTS break out of the switch and reach return null, even
                    // on status 200.
                    case ADDRESSES:
                        break;
                    case DOCUMENTS:
                        break;
                    case LEGAL_ENTITY_PARTICIPANTS:
                        return gson.fromJson(result, LegalEntityParticipant.class);
                    case MARRIAGE:
                        return gson.fromJson(result, Marital.class);
                    case SOCIAL_STATUSES:
                        return gson.fromJson(result, SocialStatusesInfo.class);
                    case REALTIES:
                        return gson.fromJson(result, RealEstatesInfo.class);
                    case DRIVER_LICENSES:
                        return gson.fromJson(result, DriverLicenseInfo.class);
                    case LICENSES:
                        return gson.fromJson(result, LicensesInfo.class);
                    case TRANSPORTS:
                        return gson.fromJson(result, TransportInfo.class);
                    case PENALTIES:
                        return gson.fromJson(result, TransportPenaltiesInfo.class);
                    case DEBTOR_REGISTER:
                        return gson.fromJson(result, DebtorRegister.class);
                    case CLINIC_ATTACHMENT:
                        return gson.fromJson(result, ClinicAttachments.class);

                }
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
        }

        // Reached on a non-200 status and for the two sections without a mapping; no status
        // exception is thrown in this method.
        return null;
    }

    /**
     * Each constant carries an explicit index into
     * R.array.available_sectionsSubscribable_userProfile, from 0 to 11 in declaration order. The
     * lookup uses get(), not ordinal(), so any reordering must keep each value paired with its
     * array entry.
     */
    public enum SectionsPos{
        ADDRESSES(0),
        DOCUMENTS(1),
        LEGAL_ENTITY_PARTICIPANTS(2),
        MARRIAGE(3),
        SOCIAL_STATUSES(4),
        REALTIES(5),
        DRIVER_LICENSES(6),
        LICENSES(7),
        TRANSPORTS(8),
        PENALTIES(9),
        DEBTOR_REGISTER(10),
        CLINIC_ATTACHMENT(11)
        ;
        final private int value;

        SectionsPos(int value) {
            this.value = value;
        }
        public int get(){
            return value;
        }
    }

    /**
     * Sends a PUT to subscribe to the section and returns the parsed ResponseInfo on 200; the
     * finally block throws any other status as its code.
     */
    @SneakyThrows
    public static ResponseInfo requestSectionSubscribe(Context context, String section, String ticket) {
        BufferedReader in = null;
        Integer responseCode = 200;

        try {
            HttpResponse response = HttpUtils.makePutRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/subscribe/"+section+"?ticket="+ticket);

            // The status is read before the body, so the finally check sees the real status even
            // if reading the body fails.
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/subscribe/"+section+"?ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();
                return gson.fromJson(result, ResponseInfo.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
        }

        // On status 200 the try block returns and any other status throws in finally, so this line
        // only satisfies the compiler.
        return null;
    }
    /**
     * Works like requestSectionSubscribe on the unsubscribe path; result is declared outside the
     * try so the finally block can log the raw response line.
     */
    @SneakyThrows
    public static ResponseInfo requestSectionUnsubscribe(Context context, String section, String ticket) {
        BufferedReader in = null;
        Integer responseCode = 200;
        String result = "";

        try {

            HttpResponse response = HttpUtils.makePutRequest(context,
                    UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/unsubscribe/"+section+"?ticket="+ticket);

            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+ "/unsubscribe/"+section+"?ticket="+ticket, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200) {
                Gson gson = new Gson();
                return gson.fromJson(result, ResponseInfo.class);
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
            // Runs only after a 200, because a non-200 status has already thrown on the line
            // above.
            Log.e("", section+" Unsubscribe: "+ result );
        }

        return null;
    }

    /**
     * Request user agreements
     */
    @SneakyThrows
    public static String requestUserAgreement(Context context, String lang) {
        BufferedReader in = null;
        Integer responseCode = 200;
        String result = "";

        try {
            // The agreement text depends only on lang, so no ticket is sent.
            HttpResponse response = HttpUtils.makeGetRequest(context,
                    UrlEnum.SERVICE_AGREEMENT_PATH.get()+ "/lang/"+lang);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String nl = System.getProperty("line.separator");
            String line;

            while((line = in.readLine()) != null) {
                sb.append(line + nl);
            }

            // The whole multi-line body is returned as plain text, with a line separator after
            // each line, and is not parsed as JSON.
            result = sb.toString();
            StoredUtils.SaveStringToLog(UrlEnum.SERVICE_AGREEMENT_PATH.get()+ "/lang/"+lang, "", "GET",
                    new byte[0], responseCode, result);

            // For a non-200 status the result is cleared here, and the finally block then throws
            // the status, so callers get the exception rather than the empty string.
            if(responseCode != 200){
                result = "";
            }

        } catch(ConnectTimeoutException e) {
            throw new Exception(Integer.toString(2000));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(1000));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if(in != null) {
                in.close();
            }
            if(!responseCode.equals(200))
                throw new Exception(Integer.toString(responseCode));
        }

        return result;
    }


    /**
     * Returns the decoded avatar Bitmap, or null on any failure, on a non-200 status, or when the
     * responseInfo code is not 100.
     */
    @SneakyThrows
    public static Bitmap requestAvatar(Context context, String ticketId){
        Bitmap bmp = null;
        BufferedReader in = null;
        Integer responseCode = 200;
        try {

            HttpResponse response = HttpUtils.makeGetRequest(context,  UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() +"/avatar?ticket="+ticketId);
            responseCode = response.getStatusLine().getStatusCode();
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String result = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get()+"/avatar?ticket="+ticketId, "", "GET",
                    new byte[0], responseCode, result);

            if(responseCode == 200 && response.getEntity() != null) {
                Gson gson = new Gson();
                // An empty body makes result null, fromJson then returns null, and reading
                // avatar.responseInfo throws NullPointerException; the generic catch swallows it
                // and the method returns null.
                Avatar avatar = gson.fromJson(result, Avatar.class);

                // Only responseInfo code 100 leads to image decoding; any other code leaves bmp
                // null.
                if(avatar.responseInfo.code == 100){
                    // Invalid Base64 throws IllegalArgumentException, which is caught, and
                    // BitmapFactory returns null for bytes that are not a supported image, so both
                    // cases give a null result.
                    byte[] imageData = Base64.decode(avatar.imageBase64, Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
            }

        } catch(ConnectTimeoutException e) {
            // failures are ignored, no avatar is returned
        } catch(SocketTimeoutException e) {
        } catch(Exception e) {
        } finally {
            if(in != null) {
                in.close();
            }
        }

        return bmp;
    }

    private class ResponseContainer implements Serializable {
        @SerializedName("responseInfo")
        public ResponseInfo info;
    }

}
