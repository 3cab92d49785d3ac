/*
 * A multi-select preference whose row shows a notification type's name and a "new" badge. Each
 * time the row view is built, onCreateView sets the title and dialog title to the type's name in
 * the current language. It then finds the badge in that view and shows it only when the type's
 * newType flag is set.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.model.NotificationType;

public class MultiSelectListPreferenceWithNewLabel extends MultiSelectListPreference {

    private NotificationType notificationType;
    private TextView newLabelTextView;

    public MultiSelectListPreferenceWithNewLabel(Context context,
                                                 NotificationType notificationType) {
        super(context);

        this.notificationType = notificationType;
    }


    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        final String name = notificationType.getName().getCurrentLanguageName(getContext());
        this.setTitle(name);
        this.setDialogTitle(name);

        // The row layout must contain a TextView with id newLabel. Otherwise this lookup yields
        // null and the visibility call below fails.
        newLabelTextView = (TextView) view.findViewById(R.id.newLabel);

        setNewLabelTextViewVisible(notificationType.newType);

        return view;
    }

    /**
     * @param visible - нужно ли показывать лейбл
     */
    private void setNewLabelTextViewVisible(boolean visible) {
        if(visible) {
            newLabelTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the title sits in the same place
            // with or without it.
            newLabelTextView.setVisibility(View.INVISIBLE);
        }
    }

}
