/*
 * Plain holder of one download: url, a generic name, per-language names and a language; the
 * constructor is package-private.
 */
package kz.fentabex.egov.mgov.model;

public class ResultsForDownload {

    ResultsForDownload(){}

    public String url;

    public String name;

    public String nameKk;

    public String nameEn;

    public String nameRu;

    public String language;

}
