/*
 * One recommended service, with its code, localized name, link, type, description and usage count
 * held in public fields.
 */
package kz.fentabex.egov.mgov.model.tbt;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 *
 * Услуга
 *
 *
 */
public class ServiceList {
    public long usageCount;

    public String code;

    public MultiLanguageText name;

    public String link;

    public String type;

    public String description;
}
