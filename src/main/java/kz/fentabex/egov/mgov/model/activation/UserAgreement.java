package kz.fentabex.egov.mgov.model.activation;

/**
 * Сущность с соглашением
 */
public class UserAgreement
{
    /**
     * The agreement has a text field and an html field, and either may be null.
     */
    public String text;
    public String html;
}
