/*
 * Package-private holder of en, kk and ru text.
 */
package kz.fentabex.egov.mgov.model;

class ShortValue {
    public String en;
    public String kk;
    public String ru;
}
