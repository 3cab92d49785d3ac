/*
 * Plain holder of a source system: id, code, three MultiLanguageText names, a CSS class and an
 * unread count.
 */
package kz.fentabex.egov.mgov.model;

public class SourceSys {


    public int id;

    public MultiLanguageText name;

    public MultiLanguageText shortName;

    public MultiLanguageText miniName;

    public String code;


    public String cssClass;


    public int unreadCount;

}
