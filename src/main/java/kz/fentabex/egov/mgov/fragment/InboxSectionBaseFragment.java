/*
 * Abstract fragment base that fills a section header (image, title and an optional info line) from
 * resource IDs its subclasses supply, each time the fragment starts.
 */
package kz.fentabex.egov.mgov.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class InboxSectionBaseFragment extends BaseFragment {
    private ImageView mInboxSectionImage;
    private TextView mSectionInfo;
    private TextView mSectionTitle;

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs in onStart, the header is refreshed every time the fragment starts,
        // not just once.
        updateHeader(getInboxSectionImageResID(), getInboxSectionTitle(), getInboxSectionInfo());
    }

    // An info resource of -1 hides the info line.
    private void updateHeader(int imageResID, int title, int info) {
        mInboxSectionImage.setImageResource(imageResID);
        mSectionTitle.setText(getString(title));
        if (info != -1) {
            mSectionInfo.setText(getString(info));
            mSectionInfo.setVisibility(View.VISIBLE);
        }else {
            mSectionInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses return resource IDs; getInboxSectionInfo may return -1 instead of a string ID.
     */
    public abstract int getInboxSectionImageResID();
    public abstract int getInboxSectionTitle();
    public abstract int getInboxSectionInfo();
}
