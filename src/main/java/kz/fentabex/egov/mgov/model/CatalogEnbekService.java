package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

/**
 * None of these fields is annotated, so Gson reads them by their field names. Everything else
 * comes from CatalogService.
 */
public class CatalogEnbekService extends CatalogService implements Serializable {

    private String url;

    private String serviceCodename;

    private String method;

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the serviceCodename
     */
    public String getServiceCodename() {
        return serviceCodename;
    }

    /**
     * @param serviceCodename the serviceCodename to set
     */
    public void setServiceCodename(String serviceCodename) {
        this.serviceCodename = serviceCodename;
    }

    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }

}
