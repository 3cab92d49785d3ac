/*
 * Binds service search results from a cursor to one of four row layouts. The layout is picked by
 * the type code in the cursor's type column, mapped through `ServiceSearchType`. `newView`
 * inflates the layout for a row's type and caches its views. `bindView` then fills them in.
 * Payment and service names get the search phrase set by `setBoldText` underlined and bolded.
 * Groups show their name and an icon resource read from the cursor. Sections show a numeric
 * prefix. `getItemViewType` and `getViewTypeCount` make the list recycle a row only into a row of
 * the same type.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

import kz.fentabex.egov.mgov.R;

/**
 * {@link CursorAdapter} which populates the service search results
 */
public class ServicesSearchAdapter extends CursorAdapter
{

    public ServicesSearchAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
    }

    public void setBoldText(CharSequence phrase)
    {
        mBoldText = phrase;
    }

    public interface ServicesQuery
    {
        /**
         * The SQL types of the six columns, in the order the index constants below refer to.
         */
        String[] PROJECTION_TYPES = {"_id", // 0
                "text", // 1
                "integer", // 2
                "text", // 3
                "integer", // 4
                "integer"};

        int _ID_INDEX = 0;
        int SERVICE_NAME_INDEX = 1;
        int SERVICE_TYPE_INDEX = 2;
        int SERVICE_PREFIX_INDEX = 3;
        int SERVICE_GROUP_ICON_INDEX = 4;
        int SERVICE_GROUP_SECTION_ID_INDEX = 5;
    }

    @Override
    public int getItemViewType(int position)
    {
        // `getItem` returns the cursor moved to `position`. The type value must lie in 0 to 3,
        // since `getViewTypeCount` reports four types.
        return ((Cursor) getItem(position)).getInt(ServicesQuery.SERVICE_TYPE_INDEX);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        String serviceName = cursor.getString(ServicesQuery.SERVICE_NAME_INDEX);

        // The cursor's own position is passed back through `getItemViewType`, which moves the
        // cursor to that same row.
        ServiceSearchType type = ServiceSearchType.fromInt(getItemViewType(cursor.getPosition()));
        switch (type)
        {
            case PAYMENT:
            case SERVICE:
                // Underline and bold the matched text
                String underlinedUrl = serviceName.replaceAll("(?i)(" + Pattern.quote(String.valueOf(mBoldText)) + ")", "<u><b>$1</b></u>");
                Spanned sText = Html.fromHtml(underlinedUrl);
                holder.textView.setText(sText);
                break;

            case SERVICE_GROUP:
                holder.textView.setText(serviceName);
                // The group icon column holds a drawable resource id, used as is.
                int icon = cursor.getInt(ServicesQuery.SERVICE_GROUP_ICON_INDEX);
                holder.imageView.setImageResource(icon);

                break;

            case SERVICE_GROUP_SECTION:
                // The section column's number is shown as a prefix. For example, 3 and "Pensions"
                // give "3. Pensions".
                int order = cursor.getInt(ServicesQuery.SERVICE_GROUP_SECTION_ID_INDEX);
                holder.textView.setText(order + ". " + serviceName);
                break;

            default:
                break;
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;
        ViewHolder viewHolder = new ViewHolder();

        ServiceSearchType serviceType = ServiceSearchType.fromInt(getItemViewType(cursor.getPosition()));
        switch (serviceType)
        {
            case SERVICE_GROUP:
                view = layoutInflater.inflate(R.layout.row_search_service_group, group, false);
                viewHolder.textView = (TextView) view.findViewById(R.id.text_view);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);

                break;

            case SERVICE_GROUP_SECTION:
                view = layoutInflater.inflate(R.layout.row_search_service_group_section, group, false);
                viewHolder.textView = (TextView) view.findViewById(R.id.text_view);
                break;

            case PAYMENT:
            case SERVICE:
                view = layoutInflater.inflate(R.layout.row_search_service, group, false);
                viewHolder.textView = (TextView) view.findViewById(R.id.text_view);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);
                break;

            default:
                break;
        }
        view.setTag(viewHolder);
        return view;

    }

    @Override
    public int getViewTypeCount()
    {
        // Four, one per enum constant, matching the type codes 0 to 3.
        return ServiceSearchType.values().length;
    }

    public enum ServiceSearchType
    {
        SERVICE_GROUP(0),

        SERVICE_GROUP_SECTION(1),

        PAYMENT(2),

        SERVICE(3);

        private int mId;

        ServiceSearchType(int paramId)
        {
            mId = paramId;
        }

        public int getId()
        {
            return mId;
        }

        /**
         * The inverse of `getId`. Any code outside 0 to 3 gives null.
         */
        public static ServiceSearchType fromInt(int i)
        {
            switch (i)
            {
                case 0:
                    return SERVICE_GROUP;

                case 1:
                    return SERVICE_GROUP_SECTION;

                case 2:
                    return PAYMENT;

                case 3:
                    return SERVICE;

                default:
                    return null;
            }
        }
    }

    private static class ViewHolder
    {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * The phrase highlighted in payment and service rows. It is set through `setBoldText` and read
     * on every bind.
     */
    private CharSequence mBoldText;
}
