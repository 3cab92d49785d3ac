// Stand-in for the geocoding server that Android's Geocoder asks: finds addresses and points in a small place list,
// stubs/data/places.json (the cities and streets that the data set's addresses name, their names in Russian and Kazakh,
// an address line in each and a point).
package stubserver;

import android.location.Address;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Geocoding {

    /** The most specific place whose names the text holds: a street of a city that it names, a street, or a city; none if it names none. */
    public static List<Address> named(String text) {
        Address best = null;
        int most = 0;
        for (JsonElement c : Server.data("places").getAsJsonArray()) {
            JsonObject city = c.getAsJsonObject();
            int named = holds(text, city) ? 1 : 0;
            if (named > most) {
                best = address(city, null);
                most = named;
            }
            for (JsonElement street : city.getAsJsonArray("streets"))
                if (holds(text, street.getAsJsonObject()) && 2 + named > most) {
                    best = address(city, street.getAsJsonObject());
                    most = 2 + named;
                }
        }
        List<Address> found = new ArrayList<>();
        if (best != null) found.add(best);
        return found;
    }

    /** The places nearest to the point, the nearest first, at most MAX. */
    public static List<Address> near(double latitude, double longitude, int max) {
        List<Address> all = new ArrayList<>();
        for (JsonElement c : Server.data("places").getAsJsonArray()) {
            all.add(address(c.getAsJsonObject(), null));
            for (JsonElement street : c.getAsJsonObject().getAsJsonArray("streets")) all.add(address(c.getAsJsonObject(), street.getAsJsonObject()));
        }
        double scale = Math.cos(Math.toRadians(latitude));   // a degree of longitude is shorter away from the equator
        all.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, (a.getLongitude() - longitude) * scale)));
        return all.subList(0, Math.min(max, all.size()));
    }

    private static boolean holds(String text, JsonObject place) {
        for (JsonElement name : place.getAsJsonArray("names")) if (text.contains(name.getAsString())) return true;
        return false;
    }

    /** The place's address in the language of the phone (Kazakh or Russian): its line, "city, street", and its point. */
    private static Address address(JsonObject city, JsonObject street) {
        String language = "kk".equals(Locale.getDefault().getLanguage()) ? "kk" : "ru";
        JsonObject place = street == null ? city : street;
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, city.get(language).getAsString() + (street == null ? "" : ", " + street.get(language).getAsString()));
        address.setLatitude(place.get("lat").getAsDouble());
        address.setLongitude(place.get("lng").getAsDouble());
        return address;
    }
}
