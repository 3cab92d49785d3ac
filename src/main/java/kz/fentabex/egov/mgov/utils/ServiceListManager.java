/*
 * Loads the service catalog from a bundled raw JSON resource into one shared instance and opens
 * the screen for a chosen service. The constructor reads only the top-level category array. On
 * demand, parseSubCategories and then parseServices re-read the same resource with a streaming
 * reader, skip to a category and sub-category by array position, and attach their children to the
 * already loaded objects. loadServices runs those two steps in order on a background task behind a
 * progress dialog and then notifies a listener. getServiceIntentInternal maps a service id to an
 * activity intent, and attaches the matching catalog entry when the loaded data contains one.
 */
package kz.fentabex.egov.mgov.utils;

import static org.apache.commons.io.IOUtils.closeQuietly;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BasePaymentActivity;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.activity.Service2101Activity;
import kz.fentabex.egov.mgov.activity.ServiceSR06Activity;
import kz.fentabex.egov.mgov.model.CatalogCategory;
import kz.fentabex.egov.mgov.model.CatalogService;
import kz.fentabex.egov.mgov.model.CatalogSubCategory;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

public class ServiceListManager {

    public enum ServiceType implements Serializable {
        SERVICE,
        PAYMENT,
        HELP
    }

    /**
     * Holds the three lists parsed from a sub-category's content. parseServices fills it by hand
     * from the JSON keys "service", "information" and "payment". It is Serializable, so it can
     * travel inside a Bundle together with the CatalogService objects that point back to their
     * section.
     */
    public static class ServiceGroupSectionContent implements Serializable {
        /**
         * Fixes the serialized form version, so instances written by one build of this class can
         * still be read by another build that has the same field layout.
         */
        private static final long serialVersionUID = -46341985872897927L;
        public ArrayList<CatalogService> services;
        /**
         * Maps the JSON key "information" to this field when Gson deserializes the class.
         * parseServices does not use this mapping: it matches the key name itself and assigns the
         * list directly.
         */
        @SerializedName("information")
        public ArrayList<CatalogService> informations;
        public ArrayList<CatalogService> payments;

        /**
         * parseServices uses this no-argument constructor to create an empty holder, then replaces
         * whichever lists it finds keys for. A list whose key is absent stays null.
         */
        public ServiceGroupSectionContent() {}
    }

    /**
     * Created lazily by getInstance and kept for the life of the process. Every later caller
     * shares this one catalog and its lazily filled sections.
     */
    private static ServiceListManager instance;

    /**
     * Top-level categories in the order they appear in the JSON array. Element i of this list is
     * element i of the array. parseSubCategories and parseServices depend on this, because they
     * use the same number both to skip in the stream and to index this list.
     */
    private ArrayList<CatalogCategory> serviceGroups;

    @SuppressWarnings("unused")
	private ArrayList<CatalogService> services;

    /**
     * Synchronized so that two threads calling it at once, such as the UI thread and a loading
     * task, build only one instance. The context matters only on the first call; later calls
     * ignore it and return the existing instance.
     */
    public static synchronized ServiceListManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceListManager(context);
        }
        return instance;
    }

    /**
     * Private so that getInstance controls creation. An IOException during parsing is printed
     * rather than thrown, so serviceGroups can be left holding only the categories read before the
     * failure.
     */
    private ServiceListManager(Context context) {
        JsonReader reader = null;
        try {
            // Decodes the raw resource as UTF-8 explicitly, so the multi-language names do not
            // depend on the device's default charset.
            reader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(R.raw.json_production), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            parseCategories(reader, context);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed quietly in the finally block, so a close failure cannot replace
            // an earlier exception.
            closeQuietly(reader);
        }
    }
    
    /**
     * Deserializes a separate raw resource into a MultiLanguageName with Gson. Any exception,
     * whether opening, decoding or mapping, is printed and logged and gives null, so callers must
     * handle a null result. The reader is closed on both paths.
     */
    public static MultiLanguageName getEnbekInfo(Context context){
    	JsonReader reader = null;
    	try {
            reader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(R.raw.enbek_description), "UTF-8"));
            Gson gson = new Gson();
            MultiLanguageName enbekInfo = gson.fromJson(reader, MultiLanguageName.class);
            return enbekInfo;
        } catch (Exception e) {
            e.printStackTrace();
            Constants.logMessage("enbek_description is null");
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    @SuppressWarnings("static-access")
	public void parseServices(Context context, int id, int childPosition) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(R.raw.json_production), "UTF-8"));
        try {

        // Enters the top-level array. Each element is one category, in the same order as
        // serviceGroups.
        reader.beginArray();

        // Skip to the category at position id.
        for (int i = 0; i < (id); i++) {
            // skipValue steps over one whole category object, nested arrays included. With id = 2,
            // elements 0 and 1 are skipped, and the next beginObject opens element 2. An id at or
            // past the array length runs into the end of the array and makes the reader throw.
            reader.skipValue();
        }

        reader.beginObject();
        boolean categoriesReplacementFinished = false;

        // Scans the category's properties one at a time until the matching end of the object. If
        // there is no "subCategories" key, the loop ends there, nothing is changed, and the method
        // returns normally.
        while (!categoriesReplacementFinished) {
            JsonToken token = reader.peek();
            switch (token) {
                case END_OBJECT:
                    categoriesReplacementFinished = true;
                    break;
                case NAME:
                    String name = reader.nextName();
                    if (name.equals("subCategories")) {
                        // Opens the sub-category array. It is skipped up to childPosition by the
                        // same one-element-per-skip rule used for categories.
                        reader.beginArray();

                        // childPosition, position in array.
                        for (int i = 0; i < (childPosition); i++) {
                            reader.skipValue();
                        }
                        reader.beginObject();
                        // Leaves the reader on the value of the "content" property. That value is
                        // expected to be an array whose first element is an object keyed by list
                        // type.
                        findElementInObject(reader, "content");
                        reader.beginArray();
                        reader.beginObject();
                        // A fresh holder replaces any earlier content. Calling this again for the
                        // same section therefore rebuilds the lists and does not append
                        // duplicates.
                        this.serviceGroups.get(id).getSections().get(childPosition).setContent(new ServiceGroupSectionContent());
                        boolean subCategoriesRead = false;
                        while (!subCategoriesRead) {
                            JsonToken nextToken = reader.peek();
                            switch (nextToken) {
                                case END_OBJECT:
                                    subCategoriesRead = true;
                                    break;
                                case NAME:
                                    // Each key starts a new list for its type. If a key repeats,
                                    // its list is replaced and only the items of the last
                                    // occurrence remain.
                                    name = reader.nextName();
                                    if (name.equals("service")) {
                                        this.serviceGroups.get(id).getSections().get(childPosition).getContent().services = new ArrayList<CatalogService>();
                                    } else if (name.equals("information")) {
                                        this.serviceGroups.get(id).getSections().get(childPosition).getContent().informations = new ArrayList<CatalogService>();
                                    } else if (name.equals("payment")) {
                                        this.serviceGroups.get(id).getSections().get(childPosition).getContent().payments = new ArrayList<CatalogService>();
                                    }

                                    // The value of every key is expected to be an array. For a key
                                    // other than the three known ones, the items are still parsed
                                    // as CatalogService but match no branch below, so they are
                                    // dropped.
                                    reader.beginArray();
                                    while (reader.hasNext() && !reader.peek().equals(JsonToken.END_ARRAY)) {
                                        // Gson reads exactly one array element from the shared
                                        // reader. The reader is left on the next element, so the
                                        // loop advances one service per pass.
                                        CatalogService serviceGroupSection = new Gson().fromJson(reader, CatalogService.class);
                                        // Gives each service a back-reference to the section it
                                        // was listed under. That section object is serializable
                                        // along with the service.
                                        serviceGroupSection.setServiceGroupSection(this.serviceGroups.get(id).getSections().get(childPosition));
                                        if (name.equals("service")) {
                                            this.serviceGroups.get(id).getSections().get(childPosition).getContent().services.add(serviceGroupSection);
                                        } else if (name.equals("information")) {
                                            this.serviceGroups.get(id).getSections().get(childPosition).getContent().informations.add(serviceGroupSection);
                                        } else if (name.equals("payment")) {
                                            this.serviceGroups.get(id).getSections().get(childPosition).getContent().payments.add(serviceGroupSection);
                                        }
                                    }
                                    reader.endArray();
                                    break;
                                default:
                                    // Any token other than a property name or the end of the
                                    // object is skipped whole, so stray values in the content
                                    // object do not break the scan.
                                    reader.skipValue();
                                    break;
                            }
                        }
                        // Stops after the first content object without reading the rest of the
                        // stream. The finally block closes the reader a second time, quietly.
                        reader.close();
                        return;
                    }
                    break;
                case BOOLEAN:
                case NUMBER:
                case STRING:
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                case NULL:
                    // Values of properties other than "subCategories", for example a category's
                    // name or id, are skipped whole so the scan stays at the category's top level.
                    reader.skipValue();
                    break;
                default:
                    break;
            }
        }
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Moves the reader forward inside the current object until it has read the property name
     * objectName, and leaves it positioned on that property's value. The values of earlier
     * properties are skipped whole. The caller relies on the name being present in this object.
     */
    private void findElementInObject(JsonReader reader, String objectName) throws IOException {
        boolean searchFinished = false;
        while (!searchFinished) {
            JsonToken token = reader.peek();
            switch (token) {
                case NAME:
                    String name = reader.nextName();
                    if (name.equals(objectName)) {
                        searchFinished = true;
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
    }

    /**
     * Rebuilds the sections list of the category at array position id from that category's
     * "subCategories" array. It reads the raw resource again rather than using the already loaded
     * category, and deserializes each sub-category with Gson. It must run before parseServices for
     * the same id, because that method indexes into the list created here.
     */
    public void parseSubCategories(Context context, int id) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(R.raw.json_production), "UTF-8"));
        try {
        Gson gson = new Gson();

        reader.beginArray();

        // Skip to the category at position id.
        for (int i = 0; i < (id); i++) {
            // Skips one whole category per pass. id is a position in the array and an index into
            // serviceGroups, not the category's own id field.
            reader.skipValue();
        }

        reader.beginObject();
        // Starts from an empty list, so a second call for the same category does not append
        // duplicates. If the category has no "subCategories" key, the list stays empty.
        this.serviceGroups.get(id).setSections(new ArrayList<CatalogSubCategory>());
        boolean categoriesReplacementFinished = false;

        while (!categoriesReplacementFinished) {
            JsonToken token = reader.peek();
            switch (token) {
                case END_OBJECT:
                    categoriesReplacementFinished = true;
                    break;
                case NAME:
                    String name = reader.nextName();
                    if (name.equals("subCategories")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.peek();
                            // Gson consumes one array element per call, so the loop walks the
                            // sub-categories in order. Sub-category i becomes sections index i,
                            // which is what parseServices' childPosition refers to.
                            CatalogSubCategory serviceGroupSection = gson.fromJson(reader, CatalogSubCategory.class);
                            // Links each sub-category back to its parent category object in
                            // serviceGroups.
                            serviceGroupSection.setServiceGroup(this.serviceGroups.get(id));
                            this.serviceGroups.get(id).getSections().add(serviceGroupSection);
                        }
                        reader.endArray();
                        // Returns as soon as the sub-categories are read. The remaining properties
                        // of the category and later categories are never parsed.
                        reader.close();
                        return;
                    }
                    break;
                case BOOLEAN:
                case NUMBER:
                case STRING:
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                case NULL:
                    reader.skipValue();
                    break;
                default:
                    break;
            }
        }
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Deserializes every element of the top-level array as a CatalogCategory and appends it in
     * order. This keeps list index and array position the same. A fresh list replaces any earlier
     * one. The closing bracket is not consumed here, because the constructor closes the reader
     * right after.
     */
    private void parseCategories(JsonReader reader, Context context) throws IOException {
        reader.beginArray();
        this.serviceGroups = new ArrayList<CatalogCategory>();
        Gson gson = new Gson();
        while (reader.hasNext()) {
            CatalogCategory serviceGroup = gson.fromJson(reader, CatalogCategory.class);
            this.serviceGroups.add(serviceGroup);
        }
    }

    /**
     * Chooses the activity for a service id by comparing it, ignoring case, against each known
     * prefix in turn. The first match wins. A null or unrecognised id gives null. On a match, the
     * bundle always carries the prefix in the enum's own spelling rather than the caller's. For
     * example, "sr_06" opens ServiceSR06Activity with ServicePrefixEnum.SR_06.get() as the prefix.
     */
    public static Intent getServiceIntentInternal(Context context, String serviceId) {
        Intent intent = null;
        Bundle intentBundle = new Bundle();

        if (serviceId == null) {
            return null;
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_01.get())) {
            // This id and the others that open BasePaymentActivity all share one screen. Only the
            // prefix in the bundle tells the screen which service it is handling.
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_27.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_27.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_02.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_03.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_30.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_30.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_08.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_09.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_09.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_45.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_45p.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45p.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_46.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_46.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_47.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_47.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_01.get())) {
            // P21_01 is the only id here that opens Service2101Activity. Every other 21-series id
            // shown opens BasePaymentActivity.
            intent = new Intent(context, Service2101Activity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_02.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_03.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_04.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_09.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_09.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P22_02.get())) {
            // Ids that open BaseServiceActivity are told apart the same way, by the prefix extra
            // alone.
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P22_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P25_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P25_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P5_11.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P5_11.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_07.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_07.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_40.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_40.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_08.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P80_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P80_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_11.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_11.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P33_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P33_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_05.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_05.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P5_14.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P5_14.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_04.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_061.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_061.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_50.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_50.get());
        } 
        else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P10_01.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P10_01.get());
        }
        else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P10_02.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P10_02.get());
        }
        else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_03.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_05.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_05.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_06.get())) {
            // SR_06 is the only SR id that gets its own activity. The other SR ids shown open
            // BaseServiceActivity.
            intent = new Intent(context, ServiceSR06Activity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_06.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_07.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_07.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_30.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_30.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_03.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_04.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_05.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_05.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_07.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_07.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_08.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_06.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_06.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_02.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_14.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_14.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_03.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_08.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_02.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.S001.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.S001.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_08.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_14.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_14.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_10.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_10.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_24.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_24.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_31.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_31.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_02.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_03.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_03.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_21.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_21.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_08.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_08.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_10.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_10.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_06.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_06.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_05.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_05.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_07.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_07.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_05.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_05.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_06.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_06.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_10.get())) {
            intent = new Intent(context, BasePaymentActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_10.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_02.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_02.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_60.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_60.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P66_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P66_01.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.CMDSearch.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.CMDSearch.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P65_04.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P65_04.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P65_07.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P65_07.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_40.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_40.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_61.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_61.get());
        } else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_16.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_16.get());
        }
        else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P25_10.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P25_10.get());
        }
        else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_42.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_42.get());
        }
        else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_41.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_41.get());
        }
        else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P90_01.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P90_01.get());
        }
        else if (serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_15.get())) {
            intent = new Intent(context, BaseServiceActivity.class);
            intentBundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_15.get());
        }

        // Adds the catalog entry as a detail extra only when getServiceById finds it. That search
        // sees only sections whose services parseServices has already loaded, so the entry can be
        // missing even for a valid id. This call may also build the singleton if it does not exist
        // yet. The inner bundle is nested under one activity-bundle extra rather than spread
        // across the intent's extras.
        if (intent != null) {
            CatalogService service = ServiceListManager.getInstance(context).getServiceById(serviceId);
            if (service != null) {
                intentBundle.putSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM, service);
            }
            intent.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, intentBundle);
        }
        return intent;
    }

    /**
     * Returns the live list itself, not a copy. Changes a caller makes are visible to every user
     * of the singleton.
     */
    public ArrayList<CatalogCategory> getServiceGroups() {
        return serviceGroups;
    }

    /**
     * Matches on each category's own id field, unlike the parse methods, which take an array
     * position. Linear search; gives null when no category has that id.
     */
    public CatalogCategory getServiceGroupById(int id) {
        for (CatalogCategory serviceGroup : this.serviceGroups) {
            if (serviceGroup.getId() == id) return serviceGroup;
        }
        return null;
    }

    /**
     * Searches every loaded section in list order, checking informations, then payments, then
     * services, and returns the first entry whose id equals serviceId ignoring case. Sections
     * whose content has not been loaded by parseServices are skipped, and null entries are passed
     * over. It gives null when nothing matches.
     */
    public CatalogService getServiceById(String serviceId) {
        for (CatalogCategory serviceGroup : this.serviceGroups) {
            if (serviceGroup.getSections() == null) continue;
            for (CatalogSubCategory section : serviceGroup.getSections()) {
                if (section.getContent() == null || section.getContent().informations == null) continue;
                for (CatalogService service : section.getContent().informations) {
                    if (service == null) continue;
                    if (service.getId().equalsIgnoreCase(serviceId)) return service;
                }

                if (section.getContent().payments != null) for (CatalogService service : section.getContent().payments) {
                    if (service == null) continue;
                    if (service.getId().equalsIgnoreCase(serviceId)) return service;
                }

                if (section.getContent().services != null) for (CatalogService service : section.getContent().services) {
                    if (service == null) continue;
                    if (service.getId().equalsIgnoreCase(serviceId)) return service;
                }
            }
        }
        return null;
    }

    /**
     * Loads position 1, the second top-level category, and its first sub-category's services,
     * because the overload below always passes childPosition 0.
     */
    public static void loadServices(Context context, LoadServicesInterface listener) {
        loadServices(context, 1, listener);
    }

    /**
     * Runs parseSubCategories and then parseServices for categoryId on a background thread. The
     * order matters: the second call indexes the sections list built by the first. A progress
     * dialog is shown before the work starts and dismissed after it ends. The listener is called
     * on the main thread even if parsing failed, so it cannot tell success from failure.
     */
    public static void loadServices(Context context, int categoryId, LoadServicesInterface listener) {
        new AsyncTask<Void, Void, Void>() {

            // Kept as a field of the task so that the completion step can dismiss the same dialog
            // that the pre-execute step opened.
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the UI thread before the background work starts. The context
                // therefore has to be one that can show a dialog, such as an activity.
                progressDialog = ProgressDialog.show(
                        context,
                        "",
                        context.getString(R.string.loading_popup)
                );
            }

            @Override
            protected Void doInBackground(Void... params) {
                return parseInBackground(params);
            }

            protected Void parseInBackground(Void... params) {
                try {
                    // categoryId is used as an array position here, so it must be a valid index
                    // into serviceGroups. Only childPosition 0 is filled, the first sub-category
                    // of that category.
                    ServiceListManager.getInstance(context).parseSubCategories(context, categoryId);
                    ServiceListManager.getInstance(context).parseServices(context, categoryId, 0);
                } catch (IOException e) {
                    // An IOException is only printed. Exceptions of other kinds are not caught
                    // here, so a bad position can still make the task fail.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so dismissing the dialog and calling the
                // listener touch the UI from the correct thread.
                onLoadFinished(result);
            }

            protected void onLoadFinished(Void result) {
                super.onPostExecute(result);
                // Checks that the dialog is still showing before dismissing it, because the user
                // or the window may already have closed it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                listener.onResult();
            }

        }.execute();
    }

    /**
     * Completion callback with no arguments. The listener reads the loaded data from the
     * singleton, for example through getServiceGroups or getServiceById.
     */
    public static interface LoadServicesInterface {
        void onResult();
    }
}
