package kz.fentabex.egov.mgov.model;

/**
 * Package-private pair of a Type and an AreaName, with no Gson annotations.
 */
class TranslateProperties {
    public Type type;
    public AreaName name;
}
