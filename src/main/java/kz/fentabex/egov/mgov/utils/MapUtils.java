/*
 * Fetches driving directions over HTTP from the public Google Maps Directions API, decodes encoded
 * polylines into LatLng lists, and offers distance and XML helpers. getMapRoute and
 * getMapRouteSteps send the same request and read the first leg of the first route. The first
 * flattens every step polyline into points; the second returns the raw steps array. getDirection
 * walks an XML directions document, such as one built by convertStringToDocument, and finds
 * children by name through getNodeIndex. One static current location is shared by all callers
 * through its getter and setter.
 */
package kz.fentabex.egov.mgov.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MapUtils {

    private final static String START_LOCATION_TAG = "start_location";
    private final static String PARENT_STEP_TAG = "step";
    private final static String POLYLINE_TAG = "polyline";
    private final static String POINT_TAG = "points";
    private final static String POINT_LONGITUDE_TAG = "lng";
    private final static String POINT_LATITUDE_TAG = "lat";
    private final static String END_LOCATION_TAG = "end_location";
    private static final int MAX_NUMBER_NODE_LEVELS = 3;

    /**
     * Process-wide position, null until setCurrentLocation is first called.
     */
    private static LatLng sCurrentLocation;

    public static LatLng getCurrentLocation() {
        return sCurrentLocation;
    }

    public static void setCurrentLocation(LatLng sCurrentLocation) {
        MapUtils.sCurrentLocation = sCurrentLocation;
    }

    /**
     * Runs the HTTP request synchronously on the calling thread, which on Android must not be the
     * main thread. Returns an empty list for a non-200 status and null for any exception.
     * Otherwise it returns the concatenated points of every step, in order.
     */
    public static ArrayList<LatLng> getMapRoute(LatLng start, LatLng finish) {
        Integer code;

        // %1.6f with Locale.ENGLISH writes each coordinate with six decimals and a dot separator
        // whatever the device locale, e.g. 43.2389 becomes 43.238900.
        ArrayList<LatLng> directionPoints = new ArrayList<>();
        // Получаем URL
        String apiURL = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false",
                start.latitude, start.longitude, finish.latitude, finish.longitude);

        // Подключаемся к google api и получает результат
        HttpClient client;
        HttpResponse response = null;
        BufferedReader reader = null;
        try {
            //Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            int timeoutConnection = 60000;
            //Set the default socket timeout (SO_TIMEOUT)
            //in milliseconds which is the timeout for waiting for data.
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts are both 60000 ms, so a stalled request fails after a
            // minute and the catch turns it into a null result.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            client = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(apiURL);
            response = client.execute(httpGet);
            code = response.getStatusLine().getStatusCode();

            if (code == 200) {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                // Lines are rejoined with the platform separator, which JSON treats as whitespace,
                // so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    result.append(line + NL);
                }

                JSONObject jsonObj = new JSONObject(result.toString());
                JSONArray jRoutes = jsonObj.getJSONArray("routes");
                // Only routes[0].legs[0] is read. An empty routes or legs array throws
                // JSONException, which the catch turns into null.
                JSONArray jLegs = jRoutes.getJSONObject(0).getJSONArray("legs");
                JSONArray jSteps = jLegs.getJSONObject(0).getJSONArray("steps");
                for (int i = 0; i < jSteps.length(); i++) {


                    // Each step carries its own encoded polyline, and appending the steps in order
                    // builds one path.
                    String encodeleString = jSteps.getJSONObject(i).getJSONObject("polyline").getString("points");
                    ArrayList<LatLng> list = decodePoly(encodeleString);

                    directionPoints.addAll(list);

                }
            }
        } catch (Exception e) {
            directionPoints = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return directionPoints;
    }

    /**
     * Same request and timeouts as getMapRoute, but returns the first leg's steps array unparsed.
     * Returns null on a non-200 status or any exception.
     */
    public static JSONArray getMapRouteSteps(LatLng start, LatLng finish) {
        Integer code;
        JSONArray jSteps = null;

        // Получаем URL
        String apiURL = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false",
                start.latitude, start.longitude, finish.latitude, finish.longitude);

        // Подключаемся к google api и получает результат
        HttpClient client;
        HttpResponse response;
        BufferedReader reader = null;
        try {
            //Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            int timeoutConnection = 60000;
            //Set the default socket timeout (SO_TIMEOUT)
            //in milliseconds which is the timeout for waiting for data.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            client = new DefaultHttpClient(httpParameters);
            HttpGet httpGet = new HttpGet(apiURL);
            response = client.execute(httpGet);
            code = response.getStatusLine().getStatusCode();

            if (code == 200) {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null) {
                    result.append(line + NL);
                }

                JSONObject jsonObj = new JSONObject(result.toString());
                JSONArray jRoutes = jsonObj.getJSONArray("routes");
                JSONArray jLegs = jRoutes.getJSONObject(0).getJSONArray("legs");
                jSteps = jLegs.getJSONObject(0).getJSONArray("steps");
            }
        } catch (Exception e) {
            jSteps = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return jSteps;
    }

    /**
     * Each coordinate is a run of characters offset by 63, each carrying 5 bits, low bits first,
     * with 0x20 meaning another chunk follows. An odd decoded value is negative, and values are
     * deltas from the previous point in units of 1e-5 degrees. E.g. "A?": 'A'-63 = 2, so dlat = 1
     * and lat = 0.00001; '?'-63 = 0, so lng = 0. In "@?", '@' gives 1, which is odd, so dlat = ~0
     * = -1.
     */
    public static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // An empty string gives an empty list. A string cut off mid-coordinate runs charAt
                // past the end and throws StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // lat and lng accumulate across iterations, so every point depends on all the points
            // before it.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((lat / 1E5),
                    (lng / 1E5));
            poly.add(p);
        }

        return poly;
    }


    /**
     * Location.distanceBetween writes meters into result[0], and scaling by 0.001 returns
     * kilometers, e.g. 1500 m gives 1.5.
     */
    public static float distanceBetween(LatLng current, LatLng target) {
        float[] result = new float[3];
        Location.distanceBetween(
                current.latitude,
                current.longitude,
                target.latitude,
                target.longitude,
                result);
        return  0.001f * result[0];
    }


    public static Document convertStringToDocument(String str) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder db = null;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
            // External entities are never loaded
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource sourceStr = new InputSource(new StringReader(str));
            doc = db.parse(sourceStr);

        } catch (Exception e) {
            // On any parse or configuration failure the trace is printed and null is returned, so
            // callers must check before passing the result to getDirection.
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * For each step element, in document order, adds its start_location point, then its decoded
     * polyline points, then its end_location point. node holds the step list, the current step's
     * children and the current grandchild list in turn. getElementsByTagName matches step elements
     * at any depth.
     */
    public static ArrayList<LatLng> getDirection(Document doc) {
        @SuppressWarnings("unchecked")
        NodeList[] node = new NodeList[MAX_NUMBER_NODE_LEVELS];

        ArrayList<LatLng> directionList = new ArrayList<LatLng>();

        node[0] = doc.getElementsByTagName(PARENT_STEP_TAG);
        if (node[0].getLength() > 0) {
            double startLatitude, startLongitude, endLatitude, endLongitude;
            int i = 0;
            do {
                // Child lists include whitespace text nodes, so children are found by name through
                // getNodeIndex, not by position.
                node[1] = node[0].item(i).getChildNodes();
                // Each step must have start_location, polyline and end_location children, holding
                // lat, lng and points. If one is missing, its index is -1, item(-1) gives null,
                // and the chained call throws NullPointerException.
                node[2] = node[1].item(getNodeIndex(node[1], START_LOCATION_TAG)).getChildNodes();
                startLatitude = Double.parseDouble(node[2].item(getNodeIndex(node[2], POINT_LATITUDE_TAG)).getTextContent());
                startLongitude = Double.parseDouble(node[2].item(getNodeIndex(node[2], POINT_LONGITUDE_TAG)).getTextContent());

                directionList.add(new LatLng(startLatitude, startLongitude));

                node[2] = node[1].item(getNodeIndex(node[1], POLYLINE_TAG)).getChildNodes();
                ArrayList<LatLng> listGeopoints = decodePoly(node[2].item(getNodeIndex(node[2], POINT_TAG)).getTextContent());
                for (int j = 0; j < listGeopoints.size(); j++) {
                    directionList.add(new LatLng(listGeopoints.get(j).latitude
                            , listGeopoints.get(j).longitude));
                }

                node[2] = node[1].item(getNodeIndex(node[1], END_LOCATION_TAG)).getChildNodes();
                endLatitude = Double.parseDouble(node[2].item(getNodeIndex(node[2], POINT_LATITUDE_TAG)).getTextContent());
                endLongitude = Double.parseDouble(node[2].item(getNodeIndex(node[2], POINT_LONGITUDE_TAG)).getTextContent());

                directionList.add(new LatLng(endLatitude, endLongitude));

                i++;
            } while (i < node[0].getLength());
        }
        return directionList;
    }

    /**
     * Linear search for the first direct child with this node name; returns -1 when none matches.
     */
    private static int getNodeIndex(NodeList nl, String nodename) {
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals(nodename))
                return i;
        }
        return -1;
    }
}
