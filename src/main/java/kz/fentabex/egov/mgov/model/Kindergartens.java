/*
 * Serializable model holding privilege and study language arrays, plus mKindergartens, a list
 * grown batch by batch.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Kindergartens implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("priveleges")
    public Priveleges[] priveleges;
    @SerializedName("studyLanguages")
    public StudyLanguages[] studyLanguages;
    public ArrayList<Kindergarten[]> mKindergartens;

    /**
     * Creates the list on first use. Each call appends the whole array as one element, keeping
     * duplicates and null arrays.
     */
    public void addKindergarden(Kindergarten[] kindergartens){
        if (mKindergartens == null){
            mKindergartens = new ArrayList<>();
        }
        mKindergartens.add(kindergartens);
    }


}
