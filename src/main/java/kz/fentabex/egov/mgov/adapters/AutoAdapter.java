/*
 * Renders one list whose first rows are vehicle records and whose later rows come from an optional
 * services adapter. Positions below the vehicle array length are vehicle rows, and every later
 * position is shifted down by that length and handed to the services adapter for its view type and
 * view. Each vehicle row fills ten caption, value and line triples from parallel ID tables and
 * hides any triple whose value is missing. The inspection heading and photo are shown only when
 * inspection data exists. Photos are decoded once per VIN and kept in a memory-bounded LRU cache
 * that the constructor builds.
 */
package kz.fentabex.egov.mgov.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.AutoInfo;
import kz.fentabex.egov.mgov.model.CatalogService;

public class AutoAdapter extends BaseAdapter {

    /**
     * Value views for the ten fields. AUTO_LINE_IDS and AUTO_LABEL_IDS must list the same fields
     * in the same order, because getView pairs the three tables by index and sizes the holder from
     * this table's length.
     */
    private static final int[] AUTO_TEXTVIEW_IDS = {R.id.car_registration_number_textview,
        R.id.car_model_textview, R.id.car_production_year_textview, R.id.car_vin_code_textview,
        R.id.car_color_textview, R.id.car_technical_passport_number_textview,
        R.id.car_inspection_date_textview, R.id.car_passport_expiration_date_textview,
        R.id.car_power_textview, R.id.car_volume_textview};
    private static final int[] AUTO_LINE_IDS = {R.id.car_registration_number_line,
        R.id.car_model_line, R.id.car_production_year_line, R.id.car_vin_code_line,
        R.id.car_color_line, R.id.car_technical_passport_number_line,
        R.id.car_inspection_date_line, R.id.car_passport_expiration_date_line,
        R.id.car_power_line, R.id.car_volume_line};
    private static final int[] AUTO_LABEL_IDS = {R.id.car_registration_number_label,
        R.id.car_model_label, R.id.car_prodution_year_label, R.id.car_vin_code_label,
        R.id.car_color_label, R.id.car_technical_passport_number_label,
        R.id.car_inspection_date_label, R.id.car_passport_expiration_date_label,
        R.id.car_power_label, R.id.car_volume_label};

    private Context mContext;
    private AutoInfo[] mTransportList;
    /**
     * Bitmaps keyed by VIN code and bounded in kilobytes rather than entries; loadCacheMemory
     * creates it before any row is drawn.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * May be null, in which case only vehicle rows are shown.
     */
    private CabinetServicesAdapter mServicesAdapter;

    public AutoAdapter(Context context, AutoInfo[] transportList,
                       CabinetServicesAdapter servicesAdapter) {
        mContext = context;
        mTransportList = transportList;
        mServicesAdapter = servicesAdapter;
        loadCacheMemory();
    }

    @Override
    public int getCount() {
        // A null vehicle array gives 0 even when services exist. For example, 3 vehicles and a
        // services adapter of 4 rows (a header plus 3 services) give 7.
        return (mServicesAdapter == null) ? (mTransportList == null) ? 0 : mTransportList.length
                : (mTransportList != null) ? mTransportList.length + mServicesAdapter.getCount()
                : 0;
    }

    @Override
    public AutoInfo getItem(int i) {

        // Valid only for vehicle positions; service positions lie past the array and go through
        // getService.
        return mTransportList[i];
    }

    @Override
    public int getViewTypeCount() {

        // The services adapter adds its own types. With its two types the total is 3, so vehicle
        // rows can use type 2 without clashing with its 0 and 1.
        return (mServicesAdapter == null) ? 1 : 1 + mServicesAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 vehicles, positions 0 to 2 are vehicle rows and position 3 becomes service row 0.
        if (position > (mTransportList.length - 1)) {
            return mServicesAdapter.getItemViewType(position - mTransportList.length);
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position > (mTransportList.length - 1)) {
            return mServicesAdapter.getView(position - mTransportList.length, convertView, parent);
        } else {
            AutoInfo autoInfo = getItem(position);
            AutoInfoViewHolder viewHolder;
            // A fresh view gets a holder filled from the ID tables and stored as its tag, so a
            // recycled view reuses those lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_auto,
                        parent, false);

                viewHolder = new AutoInfoViewHolder(AUTO_TEXTVIEW_IDS.length);

                for (int i = 0; i < AUTO_TEXTVIEW_IDS.length; i++) {
                    viewHolder.mAutoLabels[i] = (TextView) convertView
                            .findViewById(AUTO_LABEL_IDS[i]);
                    viewHolder.mAutoTextViews[i] = (TextView) convertView
                            .findViewById(AUTO_TEXTVIEW_IDS[i]);
                    viewHolder.mAutoLineFields[i] = convertView
                            .findViewById(AUTO_LINE_IDS[i]);
                }
                viewHolder.mTechnicalInspectionLabel = (TextView) convertView
                        .findViewById(R.id.car_technical_inspection_section_label);
                viewHolder.mPhotoLayout = (LinearLayout) convertView
                        .findViewById(R.id.car_photo_layout);
                viewHolder.mImageViewPic  = (ImageView) convertView
                        .findViewById(R.id.imageViewPic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AutoInfoViewHolder) convertView.getTag();
            }

            // A null record is replaced by an empty one, and a missing inspection by an empty
            // TechInspection, so the field reads below never dereference null. In both cases
            // mVisibility is GONE.
            final AutoInfo autoInfoExtreme = (autoInfo == null)
                    ? new AutoInfo() : autoInfo;
            int mVisibility;
            if (autoInfo == null) {
                autoInfoExtreme.techInspection = autoInfoExtreme.new TechInspection();
                mVisibility = View.GONE;
            } else {
                // Here autoInfoExtreme is the same object as autoInfo, so the empty inspection is
                // stored on the record that was passed in.
                if (autoInfo.techInspection == null) {
                    autoInfoExtreme.techInspection = autoInfoExtreme.new TechInspection();
                    mVisibility = View.GONE;
                } else {
                    mVisibility = View.VISIBLE;
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());

            for (int i = 0; i < viewHolder.mAutoTextViews.length; i++) {
                // The switch dispatches on each value view's resource id, so the tables only have
                // to stay aligned with each other, not in any case order.
                switch (viewHolder.mAutoTextViews[i].getId()) {
                    case R.id.car_inspection_date_textview: {
                        String inspectionDate = null;
                        // A stored 0 means no date and leaves the string null, so hideNullValues
                        // hides the line. Any other value is taken as epoch milliseconds by
                        // java.sql.Date.
                        if (autoInfoExtreme.techInspection.inspectionDate != 0) {
                            Date date = new Date(autoInfoExtreme.techInspection.inspectionDate);
                            inspectionDate = dateFormat.format(date);
                        }
                        hideNullValues(inspectionDate, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    }
                    case R.id.car_passport_expiration_date_textview: {
                        String techPassportExpirationDate = null;
                        if (autoInfoExtreme.techInspection.expirationDate != 0) {
                            Date date = new Date(autoInfoExtreme.techInspection.expirationDate);
                            techPassportExpirationDate = dateFormat.format(date);
                        }
                        hideNullValues(techPassportExpirationDate,
                                viewHolder.mAutoLabels[i], viewHolder.mAutoTextViews[i],
                                viewHolder.mAutoLineFields[i]);
                        break;
                    }
                    case R.id.car_color_textview:

                        hideNullValues(autoInfoExtreme.color, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_model_textview:

                        hideNullValues(autoInfoExtreme.model, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_power_textview:

                        hideNullValues(autoInfoExtreme.power, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_production_year_textview:

                        hideNullValues(autoInfoExtreme.year, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_registration_number_textview:

                        hideNullValues(autoInfoExtreme.number, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_technical_passport_number_textview:

                        hideNullValues(autoInfoExtreme.techPassportNumber,
                                viewHolder.mAutoLabels[i], viewHolder.mAutoTextViews[i],
                                viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_vin_code_textview:

                        hideNullValues(autoInfoExtreme.vinCode, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                    case R.id.car_volume_textview:

                        hideNullValues(autoInfoExtreme.volume, viewHolder.mAutoLabels[i],
                                viewHolder.mAutoTextViews[i], viewHolder.mAutoLineFields[i]);
                        break;
                }
            }

            // The heading follows mVisibility. The photo block is shown only when the inspection
            // reports an image, and even then it follows mVisibility, so a row without inspection
            // data never shows a photo.
            viewHolder.mTechnicalInspectionLabel.setVisibility(mVisibility);
            if (autoInfoExtreme.techInspection.hasImage()) {
                viewHolder.mPhotoLayout.setVisibility(mVisibility);
                viewHolder.mImageViewPic.setImageBitmap(getImage(autoInfoExtreme));
            } else {
                viewHolder.mPhotoLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Subtracts the vehicle count, so with 3 vehicles, position 5 reads service item 2.
     */
    public CatalogService getService(int position) {
        return mServicesAdapter.getItem(position - mTransportList.length);
    }

    /**
     * Uses a strict comparison, so the position equal to the vehicle count returns false. That
     * position is the services adapter's null header row, and only later positions count as
     * services.
     */
    public boolean isService(int position) {
        return position > (mTransportList.length);
    }

    /**
     * Returns null when there is no image. With a null VIN the image is decoded every time without
     * caching. Otherwise it is decoded at 250 by 250 once per VIN and served from the cache until
     * LRU eviction drops it.
     */
    public Bitmap getImage(AutoInfo autoInfo) {
        //Check if exists a photo on the data saved
        if (!autoInfo.techInspection.hasImage()) {
            return null;
        }
        if (autoInfo.vinCode == null) {
            return autoInfo.techInspection.getPic(250, 250);
        }
        if (mMemoryCache.get(autoInfo.vinCode) == null) {
            mMemoryCache.put(autoInfo.vinCode, autoInfo.techInspection.getPic(250, 250));
        }
        return mMemoryCache.get(autoInfo.vinCode);
    }

    /**
     * Views of one inflated vehicle row; the three arrays are indexed like the ID tables.
     */
    private class AutoInfoViewHolder {

        public TextView[] mAutoLabels;
        public TextView[] mAutoTextViews;
        public View[] mAutoLineFields;
        public TextView mTechnicalInspectionLabel;
        public LinearLayout mPhotoLayout;
        public ImageView mImageViewPic;

        public AutoInfoViewHolder(int length) {

            mAutoLabels = new TextView[length];
            mAutoTextViews = new TextView[length];
            mAutoLineFields = new View[length];
        }
    }

    private void loadCacheMemory() {

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Entries are weighed in kilobytes to match the budget. For example, a 256 MB heap gives
        // 262144 KB and a cache of 32768 KB, in which a 250000-byte bitmap counts as 244.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return getBitmapSize(key, bitmap);
            }

            protected int getBitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Hides the caption, value and line together when the value is null or empty. Text is set only
     * for a non-empty value, so a hidden recycled row keeps its previous text behind views that
     * are GONE.
     */
    private void hideNullValues(String value, TextView labelField,
                                TextView valueField, View lineField) {
        int visibility = ((value == null) || value.isEmpty())
                ? View.GONE : View.VISIBLE;

        if (value != null && !value.isEmpty()) {
            valueField.setText(value);
        }

        labelField.setVisibility(visibility);
        valueField.setVisibility(visibility);
        lineField.setVisibility(visibility);
    }
}
