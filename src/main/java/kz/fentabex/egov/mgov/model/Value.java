/*
 * Holds one text in Kazakh, Russian and English, with no behavior.
 */
package kz.fentabex.egov.mgov.model;

class Value {
    public String kk;
    public String ru;
    public String en;
}
