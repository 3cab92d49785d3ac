/*
 * A single catalog service that Gson maps from JSON: serverId becomes id, passport becomes
 * serviceInfo, name becomes serviceName and enabled becomes isActive. The other fields are set
 * through setters after parsing, unless Gson finds keys with the same names. The service keeps a
 * link to its parent subcategory, and it builds its launch Intent by passing its server id to
 * ServiceListManager.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.utils.ServiceListManager;

/**
 * Класс <code>CatalogService</code> представляет сервис из каталога по функциональности.
 *
 * <p>
 * Связанным классом данного класса является класс <code>CatalogSubCategory</code>, который используется
 * для описания подкатегорий услуг из каталога по функциональности.
 * </p>
 *
 * <p>
 * Связанным классом данного класса также является класс <code>CatalogCategory</code>, который используется
 * для описания категорий услуг из каталога по функциональности.
 * </p>
 *
 */

public class CatalogService implements Serializable {

    private static final long serialVersionUID = -6613975698270330972L;

    @SerializedName("serverId")
    private String id;

    @SerializedName("passport")
    private MultiLanguageName serviceInfo;

    @SerializedName("name")
    private MultiLanguageName serviceName;

    @SerializedName("enabled")
    private boolean isActive;

    /**
     * This flag is separate from isActive. isActive comes from the JSON key "enabled" and is read
     * by isActive(), while this field is written only by setActivate and read by isActivated().
     */
    private boolean activate;

    private ServiceListManager.ServiceType serviceType;

    /**
     * Links back to the parent subcategory. setSection and setServiceGroupSection both write this
     * same field.
     */
    private CatalogSubCategory section;

    private int order;

    /**
     * Returns serviceInfo.toString(). It throws a NullPointerException if the JSON carried no
     * passport.
     */
    public String getHTMLText(Context context) {
        return serviceInfo.toString();
    }

    public MultiLanguageName getServiceName() {
        return serviceName;
    }

    public MultiLanguageName getServiceInfo() {
        return serviceInfo;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same object as getServiceName.
     */
    public MultiLanguageName getName() {
        return this.serviceName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setServiceName(MultiLanguageName name) {
        this.serviceName = name;
    }

    public void setServiceInfo(MultiLanguageName info) {
        this.serviceInfo = info;
    }

    public void setServiceType(ServiceListManager.ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setSection(CatalogSubCategory subCategory) {
        section = subCategory;
    }

    public void setOrder(int mOrder) {
        this.order = mOrder;
    }

    public void setActivate(boolean mActivate) {
        this.activate = mActivate;
    }

    public void setServiceGroupSection(CatalogSubCategory subCategory) {
        section = subCategory;
    }

    public CatalogSubCategory getServiceGroupSection() {
        return section;
    }

    /**
     * @param isActive the isActive to set
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * @return the isActive
     */
    public boolean isActive() {
        return isActive;
    }

    public ServiceListManager.ServiceType getServiceType() {
        return serviceType;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The server id alone selects the Intent, so a null id is passed on as it stands.
     */
    public Intent getServiceIntent(Context context) {
        return ServiceListManager.getServiceIntentInternal(context, id);
    }

    public boolean isActivated() {
        return activate;
    }

}
