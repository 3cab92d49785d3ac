/*
 * Package-private validation result holding a valid flag and error message entries, with a
 * null-safe count and a localized text of the first message.
 */
package kz.fentabex.egov.mgov.model;

import java.util.Locale;

class MessageLogResponse {
    public boolean valid;
    public ErrorMessageResponses[] errorMessageResponses;

    public int getSize() {
        return errorMessageResponses == null ? 0 : errorMessageResponses.length;
    }

    @Override
    public String toString()
    {
        String result = "";
        String locale = Locale.getDefault().getLanguage();
        // JVM default locale "ru" selects the Russian text, and any other language selects the
        // Kazakh text.
        if(locale.equalsIgnoreCase("RU"))
        {
            result = errorMessageResponses[0].errorMsgResponseRU;
        }
        else
        {
            result = errorMessageResponses[0].errorMsgResponseKZ;
        }

        return result;
    }

}
