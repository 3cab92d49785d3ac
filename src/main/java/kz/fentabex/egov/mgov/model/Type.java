/*
 * Plain holder of an integer code together with a Value and a ShortValue.
 */
package kz.fentabex.egov.mgov.model;

class Type {
    public int code;
    public Value value;
    public ShortValue shortValue;
}
