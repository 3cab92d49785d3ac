/*
 * Callback contracts: hosts load data, open web pages and toggle the header for fragments, and
 * BaseEnbekActivity hands loaded detail responses back to a listening fragment.
 */
package kz.fentabex.egov.mgov.fragment.ENBEK_MGOV;

import kz.fentabex.egov.mgov.model.enbek_models.EnbekServicesDetail;

public interface FragmentIteraction {
    interface OnFragmentInteractionListener {
        void loadEnbekData(String url);
        void openWeb(String url, String token);
        void showHeader(boolean show);
    }

    interface OnActivityLoadListener {
        void onDataLoaded(EnbekServicesDetail<?> response);
    }
}
