/*
 * Formats one request and its response as a multi-line entry and hands it to Constants.logMessage;
 * the int overload only turns the status into text.
 */
package kz.fentabex.egov.mgov.utils;

/**
 * Request log of the blocking HTTP helpers; entries go to Constants.logMessage.
 */
public class StoredUtils {

    public static void SaveStringToLog(String url, String headers, String method, byte[] body, int code, String response) {
        SaveStringToLog(url, headers, method, body, Integer.toString(code), response);
    }

    public static void SaveStringToLog(String url, String headers, String method, byte[] body, String code, String response) {
        // new String(body) decodes with the platform default charset; an empty array gives an
        // empty BODY line.
        Constants.logMessage(method + " " + url + " " + headers + "\nBODY: " + new String(body)
                + "\nSTATUS: " + code + "\nRESPONSE: " + response);
    }
}
