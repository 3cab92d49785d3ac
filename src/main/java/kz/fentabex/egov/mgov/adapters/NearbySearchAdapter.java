/*
 * Binds nearby-place search results from a Cursor into rows that show an icon and the place's
 * name. Every case-insensitive occurrence of the current search text in the name is underlined and
 * bold. The icon is the "<search key>_balloon.png" file from the app's internal files directory
 * when it exists and decodes, else a bundled default balloon. setBoldText supplies the query and
 * should be called before rows are bound.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

import kz.fentabex.egov.mgov.R;

public class NearbySearchAdapter extends CursorAdapter {
    private CharSequence mBoldText;

    public void setBoldText(CharSequence boldText) {
        mBoldText = boldText;
    }

    public NearbySearchAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Columns are looked up by name, so the cursor must carry place_display_name and
        // place_search_key.
        String displayName = cursor.getString(cursor.getColumnIndex("place_display_name"));
        String type = cursor.getString(cursor.getColumnIndex("place_search_key"));
        // the search text is matched literally, not as a regular expression
        displayName = displayName.replaceAll("(?i)(" + Pattern.quote(String.valueOf(mBoldText)) + ")", "<u><b>$1</b></u>");

        String pathToImage = type.toLowerCase() + "_balloon.png";

        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, pathToImage);

        Bitmap bitmap = null;
        if (imageFile.exists()) {
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + pathToImage);
        }
        // Also falls back when the file exists but cannot be decoded, since decodeFile then
        // returns null.
        if (!imageFile.exists() || bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icn_balloon_map_default);
        }

        viewHolder.imageView.setImageBitmap(bitmap);
        // Html.fromHtml turns the inserted tags into underline and bold spans.
        viewHolder.textView.setText(Html.fromHtml(displayName));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView only inflates the row and caches its child views; all data is set in bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.nearby_search_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textView = (TextView) view.findViewById(R.id.text_view);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);
        view.setTag(viewHolder);
        return view;
    }

    private static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
