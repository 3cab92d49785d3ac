package kz.fentabex.egov.mgov.adapters.enbek_adapter;

import android.content.Context;

import kz.fentabex.egov.mgov.model.enbek_models.EnbekNotification;

/**
 * Shows the title of each Enbek notification.
 */
public class EnbekNotificationAdapter extends EnbekTitleAdapter<EnbekNotification> {

    public EnbekNotificationAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(EnbekNotification item) {
        return item.getTitle();
    }
}
