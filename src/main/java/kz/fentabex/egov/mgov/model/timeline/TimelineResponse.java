/*
 * Top-level timeline reply holding the response info and a list of entries whose concrete
 * subclasses are chosen per element.
 */
package kz.fentabex.egov.mgov.model.timeline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.utils.Constants;

public class TimelineResponse implements Serializable{
 public ResponseInfo responseInfo;

 public ArrayList<BaseInfoType> timelineInfo;

 /**
  * Builds the Gson to parse this response with; a plain Gson would create bare BaseInfoType
  * objects that keep only type and date and lose the subclass fields.
  */
 public static Gson getDeserializer() {
  Constants.logMessage("getDeserializer");
 GsonBuilder builder = new GsonBuilder();
 builder.registerTypeAdapter(BaseInfoType.class, new BaseInfoTypeDeserializer());
 Gson gson = builder.create();
 return gson;
 }

}
