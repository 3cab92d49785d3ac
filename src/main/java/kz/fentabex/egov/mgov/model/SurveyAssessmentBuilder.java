/*
 * Carries like and dislike counts as longs, which Gson fills from the likes and dislikes keys.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SurveyAssessmentBuilder implements Serializable
{
    /**
     * Количество лайков
     */
    @SerializedName("likes")
    public long likes;


    /**
     * Количество дизлайков
     */
    @SerializedName("dislikes")
    public long dislikes;
}
