/*
 * Kindergarten lookup response, read with the Gson from getDeserializer.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class KindergartenInfo implements Serializable {

    public ArrayList<KindergartenPrivilege> priveleges;
    public ArrayList<KindergartenStudyLanguage> studyLanguages;
    public KindergartensHolder kindergardens;

    /**
     * Registers KindergartensHolderDeserializer for the holder type only. Other fields map by
     * their exact Java names, so the JSON keys must match priveleges and kindergardens as spelled.
     */
    public static Gson getDeserializer(){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(KindergartensHolder.class, new KindergartensHolderDeserializer());
        return builder.create();
    }
}
