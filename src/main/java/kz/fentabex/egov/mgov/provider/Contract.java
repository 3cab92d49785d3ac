/*
 * Defines the column names, content URIs and MIME types that the provider and database share for
 * four tables. It also offers static helpers that read and write favourites and the cached Enbek
 * service catalogue through the ContentResolver. Each nested table class builds its CONTENT_URI
 * from BASE_CONTENT_URI plus a Paths segment, and Provider matches exactly these paths. Database
 * creates its tables from the same column constants, so renaming one changes the schema and needs
 * a DATABASE_VERSION bump for existing installs. The helpers write through the resolver rather
 * than the database, so their inserts and deletes trigger the provider's change notification.
 */
package kz.fentabex.egov.mgov.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.application.MGovApplication;
import kz.fentabex.egov.mgov.model.CatalogEnbekService;
import kz.fentabex.egov.mgov.model.MultiLanguageName;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

public final class Contract {

    /**
     * Columns of the place_types table; PLACE_TYPE_PLACE_TYPE_ID holds the type's own id, separate
     * from the row's _id, and Database.joinTables matches it against places.place_place_type_id.
     */
    public interface PlaceTypeColumns {

        String PLACE_TYPE_PLACE_TYPE_ID = "place_type_place_type_id";
        String PLACE_TYPE_NAME = "place_type_name";
        String PLACE_TYPE_DISPLAY_NAME_KZ = "place_type_display_name_kz";
        String PLACE_TYPE_DISPLAY_NAME_RU = "place_type_display_name_ru";
        String PLACE_TYPE_SEARCH_KEY = "place_type_search_key";
        String PLACE_TYPE_STATUS_ID = "place_type_status_id";
    }

    /**
     * Columns of the places table; PLACE_ID is declared UNIQUE in Database, so inserting two rows
     * with the same place_id fails.
     */
    public interface PlaceColumns {

        String PLACE_ID = "place_id";
        String PLACE_NAME = "place_name";
        String PLACE_PHONE = "place_phone";
        String PLACE_FAX = "place_fax";
        String PLACE_EXTERNAL_ID = "place_external_id";
        String PLACE_STATUS_ID = "place_status_id";
        String PLACE_SEARCH_KEY = "place_search_key";
        String PLACE_DESCRIPTION = "place_description";
        String PLACE_DETAILS = "place_details";
        String PLACE_CODE = "place_code";
        String PLACE_CITY = "place_city";
        String PLACE_LATITUDE = "place_latitude";
        String PLACE_LONGITUDE = "place_longitude";
        String PLACE_IMAGEPATH = "place_imagepath";
        String PLACE_DISPLAY_NAME = "place_display_name";
        String PLACE_DISPLAY_NAME_UPPER = "place_display_name_upper";
        String PLACE_DISPLAY_ADDRESS = "place_display_address";
        String PLACE_PLACE_TYPE_ID = "place_place_type_id";
    }

    /**
     * Columns of the enbek_services table, all TEXT, written by saveServices and read back by
     * catalogEnbekServices.
     */
    public interface EnbekServicesColumns {

        String SERVICE_ID = "serviceId";
        String TITLE = "title";
        String NAME = "name";
        String METHOD = "method";
        String URL = "url";
    }

    /**
     * favourite_services stores only this TEXT column besides _id, with no uniqueness declared, so
     * marking a service twice stores two rows.
     */
    public interface FavouriteServiceColumns {

        String FAVOURITE_SERVICE_ID = "favourite_service_id";
    }

    /**
     * Path segments appended to BASE_CONTENT_URI; Provider registers each one alone for the whole
     * table and again with a trailing segment for a single row.
     */
    public interface Paths {

        String PLACE_TYPE = "place_type";
        String PLACE = "place";
        String FAVOURITE_SERVICE = "favourite_service";
        String ENBEK_SERVICE = "enbek_service";
    }
    /**
     * Suffix shared by every MIME type below; for example, the place list type becomes
     * vnd.android.cursor.dir/vnd.mgov.place.
     */
    public static final String URI_MIME_TYPE_BASE = "/vnd.mgov";
    /**
     * Must equal the authority the provider is registered under, because Provider's UriMatcher
     * only recognises URIs with this authority.
     */
    public static final String CONTENT_AUTHORITY = MGovApplication.PACKAGE_NAME;
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public abstract static class FavouriteService implements BaseColumns, FavouriteServiceColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.FAVOURITE_SERVICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.FAVOURITE_SERVICE;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Paths.FAVOURITE_SERVICE).build();

        public static Uri buildIdUri(String favouriteId) {
            return CONTENT_URI.buildUpon().appendPath(favouriteId).build();
        }

        /**
         * Segment 0 is the favourite_service path, so index 1 is the id added by buildIdUri; a URI
         * without that segment throws IndexOutOfBoundsException.
         */
        public static String getTagId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * true inserts a row holding serviceId; false deletes every row with that serviceId, so
         * duplicates left by repeated true calls are all removed at once.
         */
        public static void setFavourite(Context context, String serviceId, boolean favourite) {
            if (favourite) {
                ContentValues values = new ContentValues();
                values.put(FAVOURITE_SERVICE_ID, serviceId);
                context.getContentResolver().insert(CONTENT_URI, values);
            } else {
                context.getContentResolver().delete(buildIdUri(serviceId), null, null);
            }
        }

        /**
         * Queries the single-id URI, which Provider turns into favourite_service_id = 'serviseId'.
         * The result is true when at least one row matches, and the cursor is closed before
         * returning.
         */
        public static boolean isFavourite(Context context, String serviseId) {
            Cursor cursor = context.getContentResolver().query(
                    buildIdUri(serviseId), null, null, null, null);
            boolean isFavourite = (cursor.getCount() > 0) ? true : false;
            cursor.close();
            return isFavourite;
        }
    }

    /**
     * Contract for the places table; SORT_ORDER_DEFAULT orders rows alphabetically by place_name.
     */
    public abstract static class Place implements BaseColumns, PlaceColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Paths.PLACE).build();
        public static final String SORT_ORDER_DEFAULT = PLACE_NAME + " ASC";
    }

    public abstract static class PlaceType implements BaseColumns, PlaceTypeColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE_TYPE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE_TYPE;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Paths.PLACE_TYPE).build();
        public static final String SORT_ORDER_DEFAULT = PLACE_TYPE_NAME + " ASC";
    }

    /**
     * Contract for the cached Enbek service catalogue, which saveServices replaces wholesale and
     * catalogEnbekServices reads back into model objects.
     */
    public abstract static class EnbekService implements BaseColumns, EnbekServicesColumns {

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.ENBEK_SERVICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.ENBEK_SERVICE;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Paths.ENBEK_SERVICE).build();

        /**
         * Adds no id segment, so the result equals CONTENT_URI and Provider treats it as the
         * whole-table URI; catalogEnbekServices relies on this to read every row.
         */
        public static Uri buildIdUri() {
            return CONTENT_URI.buildUpon().build();
        }

        /**
         * Removes all catalogue rows through the provider's whole-table delete.
         */
        public static void clear(Context context) {
            context.getContentResolver().delete(EnbekService.CONTENT_URI, null, null);
        }

        /**
         * Clears the table first, then inserts one row per service in list order. Each row is its
         * own provider insert with its own change notification, and an empty list just leaves the
         * table empty.
         */
        public static void saveServices(Context context, List<CatalogEnbekService> services) {
            context.getContentResolver().delete(EnbekService.CONTENT_URI, null, null);
            for (CatalogEnbekService service : services) {
                ContentValues values = new ContentValues();
                // Only the Russian name is stored, under TITLE. getName() must be non-null: a
                // NullPointerException here stops the loop after the old catalogue was deleted and
                // earlier rows were inserted.
                values.put(EnbekServicesColumns.TITLE, service.getName().ru);
                values.put(EnbekServicesColumns.NAME, service.getServiceCodename());
                values.put(EnbekServicesColumns.METHOD, service.getMethod());
                values.put(EnbekServicesColumns.URL, service.getUrl());
                values.put(EnbekServicesColumns.SERVICE_ID, service.getId());

                context.getContentResolver().insert(CONTENT_URI, values);
            }
        }

        /**
         * Rebuilds model objects from every stored row in cursor order; an empty table yields an
         * empty list.
         */
        public static List<CatalogEnbekService> catalogEnbekServices(Context context) {
            Cursor cursor = context.getContentResolver().query(buildIdUri(), null, null, null, null);
            List<CatalogEnbekService> enbekServices = new ArrayList<CatalogEnbekService>();
            while (cursor.moveToNext()) {
                CatalogEnbekService service = new CatalogEnbekService();
                MultiLanguageName name = new MultiLanguageName();
                // Only one title is stored, so the same text is copied into all three languages.
                name.kk = cursor.getString(cursor.getColumnIndex(TITLE));
                name.en = cursor.getString(cursor.getColumnIndex(TITLE));
                name.ru = cursor.getString(cursor.getColumnIndex(TITLE));
                service.setServiceName(name);
                // The info object has no column in the table, so it is fetched from
                // ServiceListManager again for each row.
                service.setServiceInfo(ServiceListManager.getEnbekInfo(context));
                service.setServiceCodename(cursor.getString(cursor.getColumnIndex(NAME)));
                service.setMethod(cursor.getString(cursor.getColumnIndex(METHOD)));
                service.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                service.setId(cursor.getString(cursor.getColumnIndex(SERVICE_ID)));

                enbekServices.add(service);
            }
            cursor.close();
            return enbekServices;
        }
    }
}
