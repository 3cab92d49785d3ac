package kz.fentabex.egov.mgov.model.pshep;

import kz.fentabex.egov.mgov.model.BankItem;

/**
 * Bank of reference/banks: the same item as the BANK_CODES dictionary entry.
 */
public class Bank extends BankItem {
}
