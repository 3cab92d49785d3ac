/*
 * Wraps three calls to the central database's mobilecitizen endpoints: a GET lookup by IIN, and
 * POSTs that register or update a citizen from an IIN, phone number and request XML. Each method
 * builds its URL from UrlEnum.CDB_BASE_PATH and sends it through HttpUtils. It then reads the
 * whole body into a string, logs the exchange through StoredUtils, and turns the HTTP status into
 * either a Gson-parsed model or an exception. The methods share no state and need no call order.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import kz.fentabex.egov.mgov.exceptions.FirstRegistrationException;
import kz.fentabex.egov.mgov.exceptions.UnauthorizedException;
import kz.fentabex.egov.mgov.exceptions.UserNotFoundException;
import kz.fentabex.egov.mgov.model.CitizenError;
import kz.fentabex.egov.mgov.model.CitizenInfo;
import kz.fentabex.egov.mgov.model.Register;
import kz.fentabex.egov.mgov.model.Update;
import kz.fentabex.egov.mgov.utils.constants.UrlEnum;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

public class CitizenUtils {
    /**
     * Вернёт данные по ИИН из Центральной БД
     * @param iin ИИН
     * @param ticket билет
     * @return ссылка на пользователя
     *
     */
    public static CitizenInfo getInfoByIin(Context context, String iin, String ticket) throws UserNotFoundException, UnauthorizedException, Exception {
        HttpResponse response;
        int responseCode;
        BufferedReader reader;
        String line;
        StringBuffer stringBuffer;
        String LINE_SEPARATOR;

        // The IIN and ticket are concatenated into the path and query unencoded, so they are sent
        // exactly as passed.
        response = HttpUtils.makeGetRequest(context, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/getinfobyiin/" + iin + "?ticket=" + ticket);
        responseCode = response.getStatusLine().getStatusCode();

        // InputStreamReader without a charset decodes with the platform default, which is UTF-8 on
        // Android. A 204 comes without an entity.
        reader = new BufferedReader(new InputStreamReader(
                response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent()));

        try {
            stringBuffer = new StringBuffer("");
            LINE_SEPARATOR = System.getProperty("line.separator");

            // Every line, the last included, gets the platform separator appended, so a body
            // {"a":1} becomes {"a":1} plus a newline; Gson ignores that trailing whitespace.
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + LINE_SEPARATOR);
            }
        } finally {
            // Closing here releases the entity stream even when readLine throws; that IOException
            // then propagates to the caller.
            reader.close();
        }

        String string = stringBuffer.toString();
        // the ticket is not written to the log
        StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get()
                + "/mobilecitizen/getinfobyiin/" + iin + "?ticket=***", "", "GET", "".getBytes(), Integer.toString(responseCode), string);
        // A 204 means no citizen for the IIN. Constants.UNAUTHORIZED is 401, or 901 when
        // Constants' static block sees the m.egov.kz gateway. Any other status throws an Exception
        // with no message.
        if (responseCode == 200) {
            // Gson returns null for an empty string, so a 200 with an empty body yields null
            // rather than an exception.
            return new Gson().fromJson(string, CitizenInfo.class);
        } else if (responseCode == 204) {
            throw new UserNotFoundException(string);
        } else if(responseCode == Constants.UNAUTHORIZED) {
            throw new UnauthorizedException(string);
        } else {
            throw new Exception();
        }
    }

    public static Register registerCitizen(Context context, String iin, String phoneNumber, String xml, String ticket) throws Exception {
        HttpResponse response;
        // Starts at 200 but is only checked in finally once received is true, by then holding the
        // real status or 500 from a parse failure.
        int responseCode = 200;
        BufferedReader reader;
        String line;
        StringBuffer stringBuffer;
        String LINE_SEPARATOR;

        /// Create request to service
        Register UserData = new Register();
        CitizenError citizenError = new CitizenError();
        Gson gson = new Gson();
        UserData.iin = iin;
        UserData.msisdn = phoneNumber;
        UserData.requestXml = xml;
        String json = gson.toJson(UserData);
        reader = null;
        Register UserData_local = null;
        // Set only after a full response was handled or a parse failure recorded; while false, the
        // finally block adds no exception of its own over the ones thrown by the catch clauses.
        boolean received = false;

        /// Send request
        try {
            response = HttpUtils.makePostRequest(context, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/register?ticket=" + ticket, json);
            responseCode = response.getStatusLine().getStatusCode();
            // A response without an entity raises NullPointerException here, which the generic
            // catch turns into the 60000 exception.
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            /// Format response
            stringBuffer = new StringBuffer("");
            LINE_SEPARATOR = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + LINE_SEPARATOR);
            }
            reader.close();

            String string = stringBuffer.toString();
            // the ticket is not written to the log
            StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get()
                    + "/mobilecitizen/register?ticket=***", "", "POST", "".getBytes(), responseCode, string);
            // The body is parsed twice: as Register for the return value and as CitizenError for
            // the errorCode checked in finally. On other statuses both keep their initial objects.
            if (responseCode == 200)
            {
                UserData_local = new Gson().fromJson(string, Register.class);
                citizenError = new Gson().fromJson(string, CitizenError.class);
            }
            received = true;
        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(60000));
        } catch (SocketTimeoutException e) {
            throw new Exception(Integer.toString(60000));
        } catch (JsonParseException e) {
            // A malformed 200 body is recorded as status 500, so finally throws Exception("500")
            // instead of returning null.
            responseCode = 500;
            received = true;
            UserData_local = null;
        } catch (Exception e) {
            // Any other failure, including an IOException while reading, gives the same message as
            // a timeout; 60000 equals Constants.CONNECTION_TIME_OUT.
            throw new Exception(Integer.toString(60000));
        } finally {
            try {
                if (reader != null) reader.close();

                // These exceptions replace the return. A non-200 status gives its number as the
                // message, errorCode 500 the phone-number message, and errorCode 0 a
                // FirstRegistrationException carrying the parsed error. Only other codes reach the
                // return.
                if (received) {
                    if (responseCode != 200) throw new Exception(Integer.toString(responseCode));
                    if (citizenError.errorCode == 500) throw new Exception("Error phone number");
                    if (citizenError.errorCode == 0) throw new FirstRegistrationException(citizenError);                 // first registration

                    Log.e("", "Registering... ");
                }
            } catch (IOException e) {
                throw new Exception(Integer.toString(60000));
            }
        }
        return UserData_local;
    }

    public static Update updateCitizen(Context context, String iin, String phoneNumber, String xml, String ticket) throws Exception {
        HttpResponse response;
        int responseCode = 200;
        BufferedReader reader;
        String line;
        StringBuffer stringBuffer;
        String LINE_SEPARATOR;

        /// Create request to service
        Update UserData = new Update();
        CitizenError citizenError = new CitizenError();
        Gson gson = new Gson();
        UserData.iin = iin;
        UserData.msisdn = phoneNumber;
        UserData.requestXml = xml;
        String json = gson.toJson(UserData);
        reader = null;
        Update UserData_local = null;

        /// Send request
        try {
            // Unlike registration, no ticket is sent with this request, so the logged URL is the
            // bare path.
            response = HttpUtils.makePostRequest(context, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/update", json);
            responseCode = response.getStatusLine().getStatusCode();
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            /// Format response
            stringBuffer = new StringBuffer("");
            LINE_SEPARATOR = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + LINE_SEPARATOR);
            }
            reader.close();

            String string = stringBuffer.toString();
            StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get()
                    + "/mobilecitizen/update", "", "POST", "".getBytes(), responseCode, string);
            if (responseCode == 200)
            {
                UserData_local = new Gson().fromJson(string, Update.class);
                citizenError = new Gson().fromJson(string, CitizenError.class);
            }
        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(60000));
        } catch (SocketTimeoutException e) {
            throw new Exception(Integer.toString(60000));
        } catch (JsonParseException e) {
            // As in registration, a malformed 200 body becomes status 500 and finally throws
            // Exception("500").
            responseCode = 500;
            UserData_local = null;
        } catch (Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            try {
                if (reader != null) reader.close();

                // With no received flag, these checks run after every outcome. If a catch clause
                // threw after a non-200 status had been read, the exception thrown here replaces
                // the timeout one. Unlike registration, errorCode 0 is not singled out.
                if (responseCode != 200) throw new Exception(Integer.toString(responseCode));
                if (citizenError.errorCode == 500) throw new Exception("Error phone number");
                Log.e("", "Updating... ");
            } catch (IOException e) {
                throw new Exception(Integer.toString(60000));
            }
        }
        return UserData_local;
    }
}
