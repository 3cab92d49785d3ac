/*
 * Gson adapter that turns a JSON object mapping string keys to Kindergarten lists into a
 * KindergartensHolder.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class KindergartensHolderDeserializer implements JsonDeserializer<KindergartensHolder> {
    @Override
    public KindergartensHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        KindergartensHolder kh = new KindergartensHolder();
        // The element is re-serialized and parsed by a new Gson, so adapters registered on the
        // caller's Gson do not reach the Kindergarten values.
        kh.kindergartensMap = new Gson().fromJson(json.toString(), new Desealizer().getType());

        return kh;
    }

    class Desealizer extends TypeToken<HashMap<String, ArrayList<Kindergarten>>> {
    }
}
