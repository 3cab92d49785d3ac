package kz.fentabex.egov.mgov.adapters.enbek_adapter;

import android.content.Context;

import kz.fentabex.egov.mgov.model.enbek_models.EnbekCV;

/**
 * Shows the title of each CV.
 */
public class EnbekCVAdapter extends EnbekTitleAdapter<EnbekCV> {

    public EnbekCVAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(EnbekCV item) {
        return item.getTitle();
    }
}
