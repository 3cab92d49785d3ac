/*
 * Builds Otp request objects, serialises them with Gson and posts them to the security/otp
 * generate-pin and validate-pin endpoints, with the ticket as a query parameter. Each exchange is
 * logged through StoredUtils before the reply is parsed. Both methods decide the outcome twice.
 * The catch blocks turn transport and read failures into "60000". The finally block then throws
 * the HTTP status for any non-success reply, and that throw wins over whatever the try block
 * raised.
 */
package kz.fentabex.egov.mgov.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kz.fentabex.egov.mgov.model.Otp;

import org.apache.http.HttpResponse;

/**
 * Blocking OTP calls. Every failure leaves as an Exception whose message is a numeric code string:
 * an HTTP status, or "60000" for network or read failures.
 */
public class OtpUtils {

	/**
	 * Requests a pin for iin with otpTypeId "2" and an msisdn made by prefixing "7" to clientIin;
	 * for example, clientIin "123" gives "7123". The body is read and logged for every status, and
	 * it is parsed only on 200.
	 */
	public static Otp GeneratePin(Context ctx, String iin, String clientIin, String ticket) throws Exception
    {
        
        Otp otpRequest = new Otp();
        Gson gson = new Gson();

        otpRequest.iin = iin;
        otpRequest.otpTypeId = "2";
        otpRequest.msisdn = "7"+clientIin;
        
        String result = gson.toJson(otpRequest);
        BufferedReader rd = null;
        StringBuffer tokenResponse = null;
        Otp otpresp = null;
        // Starts at 200, so a failure before any status is read stays "60000" and finally does not
        // replace it.
        Integer code = 200;

        try
        {
        	HttpResponse response = HttpUtils.makePostRequest(ctx, Constants.HOST+"security/otp/generate-pin?ticket="+ticket, result);
        	code = response.getStatusLine().getStatusCode();
            // The body is read before the status is checked, so the log below also records error
            // replies.
            rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            tokenResponse = new StringBuffer("");
            String line = "";
            String ls = System.getProperty("line.separator");

            while ((line = rd.readLine()) != null)
            {
                tokenResponse.append(line).append(ls);
            }

            rd.close();

            String responseS = tokenResponse.toString();
            // Logging comes before parsing, so a body that later fails to parse is still recorded.
            StoredUtils.SaveStringToLog(Constants.HOST+"security/otp/generate-pin", "", "POST", result.getBytes(), code, responseS);
            
            if (code == 200)
            {
            	otpresp = new Gson().fromJson(responseS, Otp.class);
            }
        }
        catch (org.apache.http.conn.ConnectTimeoutException ex)
        {
        	throw new Exception(Integer.toString(60000));
        }
        catch (java.net.SocketTimeoutException ex)
        {
        	throw new Exception(Integer.toString(60000));
        }
        catch (JsonParseException ex)
        {
        	// Setting 500 instead of throwing lets the finally block throw "500", because code is
        	// no longer 200.
        	code = 500;
        }
        catch (Exception e)
        {
        	// This also catches makePostRequest failing before any status exists. Code is then
        	// still 200, so finally lets this "60000" through.
        	throw new Exception(Integer.toString(60000));
        }
        finally
        {
            // The reader is closed again here for paths where an exception skipped the close in
            // the try block. A failing close throws "60000" and never reaches the status check
            // below.
            if (rd != null) 
            {
            	try 
                {
            		rd.close();
            	}
                catch (IOException e)
                {
                	throw new Exception(Integer.toString(60000));
                }
            }

            // a non-success status replaces any exception thrown above
            if (code != 200)
            {
            	throw new Exception(Integer.toString(code));
            }
        }

        return otpresp;
    }
	
	/**
	 * Sends iin, msisdn and pin with otpTypeId "2" and treats 200 or 204 as success. A 200 body is
	 * parsed into an Otp. An empty reply gives a blank Otp rather than null.
	 */
	public static Otp ValidatePin(Context ctx, String iin, String pin, String msisdn, String ticket) throws Exception
    {
        Otp otpGenerate = new Otp();
        Gson gson = new Gson();

        otpGenerate.iin = iin;
        otpGenerate.otpTypeId = "2";
        otpGenerate.msisdn = msisdn;
        otpGenerate.pin = pin;
        
        String result = gson.toJson(otpGenerate);
        BufferedReader rd = null;
        StringBuffer tokenResponse = null;
        int code = 200;
        Otp otpresp = null;

        String responseS = "";

        try
        {
        	HttpResponse response = HttpUtils.makePostRequest(ctx, Constants.HOST+"security/otp/validate-pin?ticket="+ticket, result);
        	code = response.getStatusLine().getStatusCode();
            
            // Only a 200 body is read. For 204 and every other status, responseS stays "", so the
            // log records an empty reply.
            if (code == 200)
            {
	        	rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	
	            tokenResponse = new StringBuffer("");
	            String line = "";
	            String ls = System.getProperty("line.separator");
	
	            while ((line = rd.readLine()) != null)
	            {
	                tokenResponse.append(line).append(ls);
	            }
	
	            rd.close();
	
	            responseS = tokenResponse.toString();
            }
            else
            {
            	otpresp = null;
            }
            
            // The logged copy leaves pin unset, so Gson omits it and the stored request never
            // carries the entered pin.
            Otp loggedRequest = new Otp();
            loggedRequest.iin = otpGenerate.iin;
            loggedRequest.otpTypeId = otpGenerate.otpTypeId;
            loggedRequest.msisdn = otpGenerate.msisdn;
            StoredUtils.SaveStringToLog(Constants.HOST+"security/otp/validate-pin", "", "POST", gson.toJson(loggedRequest).getBytes(), code, responseS);
            if (code == 200 || code == 204)
            {
            	// A 204 arrives here with responseS "" and returns new Otp(). A 200 with body text
            	// is parsed instead.
            	if (responseS.equals("")) otpresp = new Otp();
            	else otpresp = new Gson().fromJson(responseS, Otp.class);
            }
        }
        catch (org.apache.http.conn.ConnectTimeoutException ex)
        {
        	throw new Exception(Integer.toString(60000));
        }
        catch (java.net.SocketTimeoutException ex)
        {
        	throw new Exception(Integer.toString(60000));
        }
        catch (Exception e)
        {
        	// A JsonParseException from parsing a 200 body lands here, because there is no
        	// separate catch for it. Code is then 200, so the caller sees "60000".
        	throw new Exception(Integer.toString(60000));
        }
        finally
        {
        	if (rd != null)
            {
                try
                {
                    rd.close();
                }
                catch (IOException e)
                {
                	throw new Exception(Integer.toString(60000));
                }
            }
            // a non-success status replaces any exception thrown above
            if (code != 200 && code != 204)
            {
            	throw new Exception(Integer.toString(code));
            }
        }

        return otpresp;
    }
}
