package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import kz.fentabex.egov.mgov.utils.ServiceListManager;

/**
 * Класс <code>CatalogSubCategory</code> представляет группу сервисов из каталога по функциональности.
 *
 * <p>
 * Связанным классом данного класса является класс <code>CatalogService</code>, который используется
 * для описания сервисов из каталога по функциональности.
 * </p>
 *
 * <p>
 * Связанным классом данного класса также является класс <code>CatalogCategory</code>, который используется
 * для описания категорий услуг из каталога по функциональности.
 * </p>
 *
 */

public class CatalogSubCategory implements Serializable {

    private static final long serialVersionUID = -43473221010731640L;

    private int id;

    private int order;

    @SerializedName("name")
    private MultiLanguageName serviceName;

    /**
     * Unannotated and set through setContent. It holds the services, payments and informations
     * lists.
     */
    private ServiceListManager.ServiceGroupSectionContent contentRen;

    /**
     * Defaults to true. Gson runs the default constructor, so a missing "enabled" keeps the
     * section enabled.
     */
    @SerializedName("enabled")
    private boolean isEnabled = true;

    private CatalogCategory group;

    /**
     * These length getters guard against a null list but not against a null contentRen, so
     * setContent must come first.
     */
    public int getServiceLength() {
        if (contentRen.services != null)
            return contentRen.services.size();

        return 0;
    }

    public int getPaymentLength() {
        if (contentRen.payments != null)
            return contentRen.payments.size();

        return 0;
    }

    public int getInformationLength() {
        if (contentRen.informations != null)
            return contentRen.informations.size();

        return 0;
    }

    /**
     * Called by CatalogCategory.addGroupSection to keep the child-to-parent link.
     */
    public void setServiceGroup(CatalogCategory group) {
        this.group = group;
    }

    public CatalogCategory getGroup() {
        return group;
    }

    /**
     * Returns a fresh empty list only when contentRen is null. Otherwise it returns the stored
     * list itself, which may be null. Any type other than SERVICE or PAYMENT maps to informations.
     */
    public ArrayList<CatalogService> getServicesByType(ServiceListManager.ServiceType serviceType) {
        if (contentRen == null)
            return new ArrayList<>();
        if (serviceType == ServiceListManager.ServiceType.SERVICE)
            return contentRen.services;
        else if (serviceType == ServiceListManager.ServiceType.PAYMENT)
            return contentRen.payments;
        else
            return contentRen.informations;
    }

    public int getId() {
        return this.id;
    }

    public MultiLanguageName getName() {
        return this.serviceName;
    }

    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @param isEnabled the isEnabled to set
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public ServiceListManager.ServiceGroupSectionContent getContent() {
        return contentRen;
    }

    public void setContent(ServiceListManager.ServiceGroupSectionContent content) {
        this.contentRen = content;
    }

    public int getOrder() {
        return order;
    }

}
