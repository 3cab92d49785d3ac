/*
 * Creates and versions the SQLite file behind the provider, building four tables from Contract's
 * column constants and the names in Tables, which Provider also reads. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when DATABASE_VERSION exceeds the stored version; the
 * upgrade drops everything and rebuilds it. joinTables is a direct query that bypasses the
 * provider and returns the places of one place type.
 */
package kz.fentabex.egov.mgov.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import kz.fentabex.egov.mgov.provider.Contract.EnbekServicesColumns;
import kz.fentabex.egov.mgov.provider.Contract.FavouriteServiceColumns;
import kz.fentabex.egov.mgov.provider.Contract.PlaceColumns;
import kz.fentabex.egov.mgov.provider.Contract.PlaceTypeColumns;

public class Database extends SQLiteOpenHelper {

    /**
     * Table names used here and in Provider's switch statements; they differ from the URI path
     * segments in Contract.Paths.
     */
    public interface Tables {

        String ENBEK_SERVICES = "enbek_services";
        String PLACES = "places";
        String PLACE_TYPES = "place_types";
        String FAVOURITE_SERVICES = "favourite_services";
    }


    private interface References {

        /**
         * Expands to REFERENCES place_types(_id), appended after the INTEGER type of
         * places.place_place_type_id.
         */
        String PLACE_TYPE_ID = "REFERENCES " + Tables.PLACE_TYPES + "(" + BaseColumns._ID + ")";
    }

    private static final String DATABASE_NAME = "mgov.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards every table's data,
     * favourites included.
     */
    public final static int DATABASE_VERSION = 2;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.ENBEK_SERVICES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + EnbekServicesColumns.SERVICE_ID + " TEXT,"
                + EnbekServicesColumns.TITLE + " TEXT,"
                + EnbekServicesColumns.NAME + " TEXT,"
                + EnbekServicesColumns.METHOD + " TEXT,"
                + EnbekServicesColumns.URL + " TEXT"
                + ")");

        db.execSQL("CREATE TABLE " + Tables.PLACE_TYPES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PlaceTypeColumns.PLACE_TYPE_PLACE_TYPE_ID + " INTEGER,"
                + PlaceTypeColumns.PLACE_TYPE_NAME + " TEXT,"
                + PlaceTypeColumns.PLACE_TYPE_DISPLAY_NAME_KZ + " TEXT,"
                + PlaceTypeColumns.PLACE_TYPE_DISPLAY_NAME_RU + " TEXT,"
                + PlaceTypeColumns.PLACE_TYPE_SEARCH_KEY + " TEXT,"
                + PlaceTypeColumns.PLACE_TYPE_STATUS_ID + " INTEGER"
                + ")");

        // place_id is UNIQUE, so Provider's insertOrThrow raises SQLiteConstraintException for a
        // second row with the same place_id.
        db.execSQL("CREATE TABLE " + Tables.PLACES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PlaceColumns.PLACE_ID + " INTEGER UNIQUE,"
                + PlaceColumns.PLACE_NAME + " TEXT,"
                + PlaceColumns.PLACE_PHONE + " TEXT,"
                + PlaceColumns.PLACE_FAX + " TEXT,"
                + PlaceColumns.PLACE_EXTERNAL_ID + " TEXT,"
                + PlaceColumns.PLACE_STATUS_ID + " INTEGER,"
                + PlaceColumns.PLACE_SEARCH_KEY + " TEXT,"
                + PlaceColumns.PLACE_DESCRIPTION + " TEXT,"
                + PlaceColumns.PLACE_DETAILS + " TEXT,"
                + PlaceColumns.PLACE_CODE + " TEXT,"
                + PlaceColumns.PLACE_CITY + " TEXT,"
                + PlaceColumns.PLACE_LATITUDE + " REAL,"
                + PlaceColumns.PLACE_LONGITUDE + " REAL,"
                + PlaceColumns.PLACE_IMAGEPATH + " TEXT,"
                + PlaceColumns.PLACE_DISPLAY_NAME + " TEXT,"
                + PlaceColumns.PLACE_DISPLAY_NAME_UPPER + " TEXT,"
                + PlaceColumns.PLACE_DISPLAY_ADDRESS + " TEXT,"
                + PlaceColumns.PLACE_PLACE_TYPE_ID + " INTEGER " + References.PLACE_TYPE_ID
                + ")");

        db.execSQL("CREATE TABLE " + Tables.FAVOURITE_SERVICES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FavouriteServiceColumns.FAVOURITE_SERVICE_ID + " TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped whatever oldVersion and newVersion are, then onCreate recreates them
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACE_TYPES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVOURITE_SERVICES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ENBEK_SERVICES);
        onCreate(db);
    }

    /**
     * Returns place columns for places whose place_place_type_id equals place_type_id and has a
     * place_types row with that place_type_place_type_id; for example, 5 ends the SQL with "= 5".
     * A place appears once for each place_types row carrying that id. The caller must close the
     * cursor, which has no notification URI because it bypasses Provider.
     */
    public Cursor joinTables(int place_type_id){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT place_id," +
                "place_name,place_phone,place_fax,place_external_id," +
                "place_status_id," +
                "place_description,place_details,place_code,place_city," +
                "place_latitude,place_longitude,place_imagepath," +
                "place_display_name,place_display_name_upper,place_display_address," +
                "place_search_key," +
                "place_place_type_id " +
                "FROM places,place_types " +
                "WHERE places.place_place_type_id = place_types.place_type_place_type_id " +
                "AND place_types.place_type_place_type_id = "+place_type_id ,null);
        return cursor;
    }
}
