/*
 * Describes the service behind a billing record: translated service and info-system names, plus
 * service code and type strings.
 */
package kz.fentabex.egov.mgov.model.oneinbox.v2;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

public class BillingServiceDescription implements Serializable {

    public MultiLanguageText infoSystemName;

    public String serviceCode;

    public MultiLanguageText serviceName;

    public String serviceType;

}
