package kz.fentabex.egov.mgov.components;

/**
 * Callback invoked when a custom view's state changes.
 */

public interface StateChangeListener {
    /**
     * TaxEntityView calls this after its selected id is updated, so getSelectedId returns the new
     * value.
     */
    public void onStateChange();
}
