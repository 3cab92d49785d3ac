/*
 * Holds a status code and a status message, both strings, which Gson fills from the matching JSON
 * keys of a response.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatisticsBuilder implements Serializable
{
    /**
     * Код ответа
     */
    @SerializedName("statusCode")
    public String statusCode;

    /**
     * Сообщение ответа
     */
    @SerializedName("statusMessage")
    public String statusMessage;
}
