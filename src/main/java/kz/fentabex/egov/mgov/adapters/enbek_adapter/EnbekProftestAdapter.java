package kz.fentabex.egov.mgov.adapters.enbek_adapter;

import android.content.Context;

import kz.fentabex.egov.mgov.model.enbek_models.EnbekProftest;

/**
 * Shows the title of each career test taken.
 */
public class EnbekProftestAdapter extends EnbekTitleAdapter<EnbekProftest> {

    public EnbekProftestAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(EnbekProftest item) {
        return item.getTitle();
    }
}
