/*
 * One recommendation group: a code, a localized message, title and description, and its services.
 * Recommenders.GetList fails if serviceList is null.
 */
package kz.fentabex.egov.mgov.model.tbt;

import kz.fentabex.egov.mgov.model.MultiLanguageText;

/**
 *
 * Услуги переселенцу
 *
 *
 */
public class RecommenderList {
    public String code;

    public MultiLanguageText message;

    public MultiLanguageText title;

    public MultiLanguageText description;

    public ServiceList[] serviceList;
}
