/*
 * Exposes the four Database tables through the content URIs built in Contract, mapping each URI to
 * a table with a static UriMatcher. query, insert and delete obtain a database from the shared
 * helper on each call and switch on the match code. Whole-table URIs act on every row, and
 * single-row URIs filter on _id or, for favourites, on the service id text. Writes call
 * notifyChange on the same URI and query registers its cursor for notifications, so observing
 * cursors can refresh after changes.
 */
package kz.fentabex.egov.mgov.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class Provider extends ContentProvider {

    /**
     * Created in onCreate and shared by all calls; the helper opens the database file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private Database mDatabase;

    /**
     * Match codes: the hundreds pick the table and a trailing 1 marks a single-row URI.
     */
    private static final int PLACE_TYPES = 100;
    private static final int PLACE_TYPES_ID = 101;
    private static final int PLACES = 200;
    private static final int PLACES_ID = 201;
    private static final int FAVOURITE_SERVICES = 300;
    private static final int FAVOURITE_SERVICES_ID = 301;
    private static final int ENBEK_SERVICES = 400;
    private static final int ENBEK_SERVICES_ID = 401;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * "#" accepts only a numeric segment, which ContentUris.parseId later reads as the row _id,
     * while favourites use "*" so any text service id matches. A URI outside these patterns yields
     * NO_MATCH and falls to each method's default branch.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = Contract.CONTENT_AUTHORITY;
        matcher.addURI(authority, Contract.Paths.ENBEK_SERVICE, ENBEK_SERVICES);
        matcher.addURI(authority, Contract.Paths.ENBEK_SERVICE + "/#", ENBEK_SERVICES_ID);
        matcher.addURI(authority, Contract.Paths.PLACE_TYPE, PLACE_TYPES);
        matcher.addURI(authority, Contract.Paths.PLACE_TYPE + "/#", PLACE_TYPES_ID);
        matcher.addURI(authority, Contract.Paths.PLACE, PLACES);
        matcher.addURI(authority, Contract.Paths.PLACE + "/#", PLACES_ID);
        matcher.addURI(authority, Contract.Paths.FAVOURITE_SERVICE, FAVOURITE_SERVICES);
        matcher.addURI(authority, Contract.Paths.FAVOURITE_SERVICE + "/*", FAVOURITE_SERVICES_ID);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mDatabase = new Database(getContext());
        return true;
    }

    /**
     * Maps each match code to the list or item MIME type from Contract; unknown URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PLACE_TYPES:
                return Contract.PlaceType.CONTENT_TYPE;
            case PLACE_TYPES_ID:
                return Contract.PlaceType.CONTENT_ITEM_TYPE;
            case PLACES:
                return Contract.Place.CONTENT_TYPE;
            case PLACES_ID:
                return Contract.Place.CONTENT_ITEM_TYPE;
            case FAVOURITE_SERVICES:
                return Contract.FavouriteService.CONTENT_TYPE;
            case FAVOURITE_SERVICES_ID:
                return Contract.FavouriteService.CONTENT_ITEM_TYPE;
            case ENBEK_SERVICES:
                return Contract.EnbekService.CONTENT_TYPE;
            case ENBEK_SERVICES_ID:
                return Contract.EnbekService.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }
    }

    /**
     * Sets the table from the match code and, for single-row URIs, adds a WHERE term that
     * SQLiteQueryBuilder combines with the caller's selection using AND.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ENBEK_SERVICES:
                builder.setTables(Database.Tables.ENBEK_SERVICES);
                break;
            case ENBEK_SERVICES_ID:
                builder.setTables(Database.Tables.ENBEK_SERVICES);
                // parseId reads the last segment, so enbek_service/7 gives _id=7.
                builder.appendWhere(BaseColumns._ID + "=" + ContentUris.parseId(uri));
                break;
            case PLACE_TYPES:
                builder.setTables(Database.Tables.PLACE_TYPES);
                break;
            case PLACE_TYPES_ID:
                builder.setTables(Database.Tables.PLACE_TYPES);
                builder.appendWhere(BaseColumns._ID + "=" + ContentUris.parseId(uri));
                break;
            case PLACES:
                builder.setTables(Database.Tables.PLACES);
                break;
            case PLACES_ID:
                builder.setTables(Database.Tables.PLACES);
                builder.appendWhere(BaseColumns._ID + "=" + ContentUris.parseId(uri));
                break;
            case FAVOURITE_SERVICES:
                builder.setTables(Database.Tables.FAVOURITE_SERVICES);
                break;
            case FAVOURITE_SERVICES_ID:
                builder.setTables(Database.Tables.FAVOURITE_SERVICES);
                // appendWhereEscapeString quotes the text, so favourite_service/abc becomes
                // favourite_service_id='abc'.
                builder.appendWhere(Contract.FavouriteService.FAVOURITE_SERVICE_ID + "=");
                builder.appendWhereEscapeString(Contract.FavouriteService.getTagId(uri));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }

        final Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the requested URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Only whole-table URIs are accepted, and single-row URIs throw IllegalArgumentException.
     * insertOrThrow raises SQLException on a constraint failure, before any notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        long id = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (match) {
            case PLACES:
                id = db.insertOrThrow(Database.Tables.PLACES, null, values);
                break;
            case PLACE_TYPES:
                id = db.insertOrThrow(Database.Tables.PLACE_TYPES, null, values);
                break;
            case FAVOURITE_SERVICES:
                id = db.insertOrThrow(Database.Tables.FAVOURITE_SERVICES, null, values);
                break;
            case ENBEK_SERVICES:
                id = db.insertOrThrow(Database.Tables.ENBEK_SERVICES, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri");
        }
        // The third argument asks for a network sync in addition to notifying observers.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Ignores the caller's selection and arguments: table URIs remove every row, and item URIs
     * remove rows by _id or by service id.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        int result = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (match) {
            case PLACE_TYPES:
                // "1" as the where clause deletes all rows and makes SQLiteDatabase.delete return
                // the number removed.
                result = db.delete(Database.Tables.PLACE_TYPES, "1", null);
                break;
            case ENBEK_SERVICES:
                // A null where clause also deletes all rows, but SQLiteDatabase.delete then
                // returns 0 instead of the count.
                result = db.delete(Database.Tables.ENBEK_SERVICES, null, null);
                break;
            case ENBEK_SERVICES_ID:
                result = db.delete(Database.Tables.ENBEK_SERVICES, BaseColumns._ID + "=?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))});
                break;
            case PLACES:
                result = db.delete(Database.Tables.PLACES, "1", null);
                break;
            case FAVOURITE_SERVICES:
                result = db.delete(Database.Tables.FAVOURITE_SERVICES, "1", null);
                break;
            case FAVOURITE_SERVICES_ID:
                result = db.delete(Database.Tables.FAVOURITE_SERVICES,
                        Contract.FavouriteService.FAVOURITE_SERVICE_ID + "=?",
                        new String[]{Contract.FavouriteService.getTagId(uri)});
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri");
        }
        // Runs even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stub
        return 0;
    }
}
