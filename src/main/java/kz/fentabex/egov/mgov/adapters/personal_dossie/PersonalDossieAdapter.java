/*
 * Backs the list of personal account sections. The constructor attaches to each section the first
 * subscription whose code matches it, and that attached subscription then drives both the row type
 * and the row content. Sections whose subscription is switched off get a bare LinearLayout, while
 * all others get an icon, a name and, when a subscription exists, a status or lock. Two view types
 * keep the recycled views of the two kinds apart.
 */
package kz.fentabex.egov.mgov.adapters.personal_dossie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.personal_dossie.PairSectionCode;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.model.personal_dossie.Subscription;

/**
 * Адаптер для списка разделов ЛК.
 */
public class PersonalDossieAdapter extends BaseAdapter {
    private ArrayList<PairSectionCode> mSections;
    private ArrayList<Subscription> mSectionsInfo;
    private Context mContext;

    public PersonalDossieAdapter(Context context, ArrayList<PairSectionCode> sections, ArrayList<Subscription> sectionsInfo) {
        super();
        mContext = context;
        mSections = sections;
        mSectionsInfo = sectionsInfo;
        // This is a nested scan comparing section codes by identity. The break keeps only the
        // first matching subscription, and a section with no match keeps whatever subscription it
        // already had.
        for (PairSectionCode pairSection : mSections) {
            for (Subscription subscription : sectionsInfo) {
                if (pairSection.getSectionCode() == subscription.code) {
                    pairSection.setSubscription(subscription);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types: 0 for normal rows and 1 for switched-off placeholders, as
        // returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because ListView recycles only views of the same type, a placeholder LinearLayout with
        // an empty holder is never handed to the binding of a normal row.
        PairSectionCode section = getItem(position);
        // Switched-off sections use an empty placeholder view
        return section.getSubscription() != null
                && section.getSubscription().sectionStatus == Subscription.SubscriptionSectionStatus.SECTION_OFF ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public PairSectionCode getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PairSectionCode section = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // This uses the same condition as getItemViewType. A switched-off row gets an empty
            // LinearLayout and a holder whose fields stay null.
            if (section.getSubscription() != null && section.getSubscription().sectionStatus == Subscription.SubscriptionSectionStatus.SECTION_OFF) {
                convertView = new LinearLayout(mContext);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_drawer, parent, false);
                viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.section_description_textview);
                viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.textViewStatus);
                viewHolder.lockImageView = (ImageView) convertView.findViewById(R.id.imageViewLock);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Icon and name are bound for every section that is not switched off. Status binding
        // happens only for sections that have a subscription that is not switched off.
        // Switched-off rows keep the view as it was inflated or recycled.
        if (section.getSubscription() == null || section.getSubscription().sectionStatus != Subscription.SubscriptionSectionStatus.SECTION_OFF) {
            viewHolder.iconImageView.setImageResource(section.getDrawable());
            viewHolder.descriptionTextView.setText(section.getName());
        }
        // The status is bound only when a subscription exists and is not switched off. A section
        // without a subscription shows only its icon and name, and its status and lock views keep
        // their state from inflation or reuse.
        if (section.getSubscription() != null && section.getSubscription().sectionStatus != Subscription.SubscriptionSectionStatus.SECTION_OFF) {

            // SUCCESS and SUBSCRIPTION_NOT_FOUND show the status text with enabled or disabled
            // wording. NO_PERMISSION hides the text and shows the lock. Any other status leaves
            // the views unchanged.
            switch (section.getSubscription().sectionStatus) {
                case SUCCESS:
                    viewHolder.lockImageView.setVisibility(View.GONE);
                    viewHolder.statusTextView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setText(mContext.getString(R.string.title_enabled));
                    break;
                case SUBSCRIPTION_NOT_FOUND:
                    viewHolder.lockImageView.setVisibility(View.GONE);
                    viewHolder.statusTextView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setText(mContext.getString(R.string.title_disabled));
                    break;
                case NO_PERMISSION:
                    viewHolder.lockImageView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setVisibility(View.GONE);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Returns the section code at a list position, for example for click handling.
     */
    public SectionsEnum getSection(int position) {
        return mSections.get(position).getSectionCode();
    }

    public Subscription.SubscriptionSectionStatus getStatus(int position) {
        // Reads the status from the subscription that the constructor attached to this item.
        return getItem(position).getSubscription().sectionStatus;
    }

    /**
     * Searches the raw subscription list instead of the attached one. It returns the first
     * matching status, or null when no subscription has this section's code.
     */
    public Subscription.SubscriptionSectionStatus getStatus(PairSectionCode section) {
        for (Subscription subscription : mSectionsInfo) {
            if (section.getSectionCode() == subscription.code) {
                return subscription.sectionStatus;
            }
        }
        return null;
    }

    private static class ViewHolder {
        ImageView iconImageView;
        TextView descriptionTextView;
        TextView statusTextView;
        ImageView lockImageView;
    }
}
