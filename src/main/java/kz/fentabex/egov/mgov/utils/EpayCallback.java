/*
 * Single-method callback that receives an untyped result object.
 */
package kz.fentabex.egov.mgov.utils;

public interface EpayCallback {
    public void process(final Object result);
}
