package kz.fentabex.egov.mgov.model;

/**
 * Linear dictionary BANK_CODES entry; the id is the bank BIK.
 */
public class BankItem extends Dictionary {

    public String getId() {
        return id;
    }

    public String getNameRu() {
        return nameRu;
    }
}
