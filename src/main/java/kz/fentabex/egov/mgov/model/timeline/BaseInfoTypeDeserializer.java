/*
 * Turns one JSON timeline entry into the matching BaseInfoType subclass. The string in the entry's
 * "type" member is compared with the names of the TimelineDataType constants, and the chosen
 * subclass is then parsed from the same JSON, so that subclass's fields are filled.
 * TimelineResponse registers this class for BaseInfoType, so each element of its timelineInfo list
 * is parsed here when that Gson is used.
 */
package kz.fentabex.egov.mgov.model.timeline;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import kz.fentabex.egov.mgov.utils.Constants;

public class BaseInfoTypeDeserializer implements JsonDeserializer<BaseInfoType> {
    @Override
    public BaseInfoType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Constants.logMessage("deserialize start");
        JsonObject jsonObject = json.getAsJsonObject();
        Constants.logMessage("deserialize " + jsonObject);
        // Read as a string because an enum constant prints its own name, so a value such as
        // "USER_CLINIC" equals USER_CLINIC.toString() in the branches below.
        String type = jsonObject.get("type").getAsString();
        // A fresh default Gson, so the subclass is parsed without any adapters registered on the
        // Gson that called this method.
        Gson gson = new Gson();
        Class classDesertializeTo = null;
        Constants.logMessage("classDesertializeTo start");
        // There is one branch for each of the twelve TimelineDataType constants; a new constant
        // needs its own branch and subclass here, or entries of that kind come back null.
        if (TimelineDataType.USER_INFO.toString().equals(type)) {
            Constants.logMessage("classDesertializeTo");
            classDesertializeTo = TypeUserInfo.class;
        } else if (TimelineDataType.USER_CHILDREN.toString().equals(type)) {
            classDesertializeTo = TypeUserChildren.class;
        } else if (TimelineDataType.USER_DOCUMENT.toString().equals(type)) {
            classDesertializeTo = TypeUserDocument.class;
        } else if (TimelineDataType.USER_INDIVIDUAL_ENTREPRENEUR.toString().equals(type)) {
            classDesertializeTo = TypeUserIndividualEntrepreneur.class;
        } else if (TimelineDataType.USER_CLINIC.toString().equals(type)) {
            classDesertializeTo = TypeUserClinic.class;
        } else if (TimelineDataType.USER_MARRIAGE.toString().equals(type)) {
            classDesertializeTo = TypeUserMarriage.class;
        } else if (TimelineDataType.USER_PP_CREATED.toString().equals(type)) {
            classDesertializeTo = TypeUserPPCreated.class;
        } else if (TimelineDataType.USER_DRIVER_LICENSE.toString().equals(type)) {
            classDesertializeTo = TypeUserDriverLicense.class;
        } else if (TimelineDataType.USER_TECH_INSPECTION.toString().equals(type)) {
            classDesertializeTo = TypeUserTechInspection.class;
        } else if (TimelineDataType.USER_MBC_CREATED.toString().equals(type)) {
            classDesertializeTo = TypeUserMBCCreated.class;
        } else if (TimelineDataType.USER_PEP_CREATED.toString().equals(type)) {
            classDesertializeTo = TypeUserPepCreated.class;
        } else if (TimelineDataType.USER_ACCOMMODATION_QUEUE.toString().equals(type)) {
            classDesertializeTo = TypeUserAccomodationQueue.class;
        }

        if (classDesertializeTo != null) {
                // The whole object, "type" included, is parsed, so the result also gets the
                // inherited type and date fields.
                return (BaseInfoType) gson.fromJson(json, classDesertializeTo);
        } else {
            // An unknown or unmatched type string yields null, so the caller receives null for
            // that entry instead of an exception.
            return null;
        }
    }
}
