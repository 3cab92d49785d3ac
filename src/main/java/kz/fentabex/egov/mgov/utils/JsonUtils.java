/*
 * Holds only string constants naming fields in JSON payloads, grouped by the feature each payload
 * serves: fines, debt service, cash payment, mobile top-up, blank status and payments. Each value
 * is the exact, case-sensitive field name, so code that builds or reads a JSON object through
 * these constants agrees on spelling in one place. The class has no methods and no state.
 */
package kz.fentabex.egov.mgov.utils;

public class JsonUtils {


    /**
     * KEYS Fines Json
     */
    public static final String PUNISHMENT_MAIN = "punishmentMain";
    /**
     * Each key is a compile-time constant, so other classes copy the literal into their own
     * bytecode, and a changed value takes effect there only after they are recompiled.
     */
    public static final String PENALTY_AMOUNT = "penaltyAmount";
    public static final String PUNISHMENT_ADDITIONAL = "punishmentAdditional";
    public static final String VIOLATION_NAME = "violationName";
    public static final String OFFENCE_DATE = "offenceDate";
    /**
     * OFFENCE_DATE and VIOLATION_DATE hold different strings, so they name two separate fields,
     * not two spellings of one field.
     */
    public static final String VIOLATION_DATE = "violationDate";
    public static final String VIOLATION_PLACE = "violationPlace";
    public static final String DECLARANT_UIN = "declarantUin";
    public static final String PERSONAL_ACCOUNT_NUMBER = "personalAccountNumber";
    public static final String TRANSPORT_NUMBER = "transportNumber";
    public static final String TECHNICAL_PASSPORT_NUMBER = "technicalPassportNumber";
    public static final String DRIVER_LICENSE_NUMBER = "driverLicenseNumber";

    /**
     * KEYS Debt Service Json
     */
    public static final String ID = "id";
    /**
     * ID is the bare key id, so it matches the id field of any object; the group a constant sits
     * in means nothing at run time.
     */
    public static final String TAX_DEPARTMENT_ID = "taxDepartmentId";
    public static final String DEBTOR_IIN = "debtorIin";
    public static final String KBK = "kbk";
    public static final String KNP = "knp";
    public static final String KBK_NAME = "kbkName";
    public static final String KNP_NAME = "knpName";
    public static final String TAX_PERIOD = "taxPeriod";
    public static final String VIN = "vin";
    public static final String CONTRIBUTION_TYPE_ID = "contributionTypeId";
    public static final String TRANSPORT_TYPE_ID = "transportTypeId";

    /**
     * KEYS CASH Pay Json
     */
    public static final String AMOUNT = "amount";
    public static final String IIN = "iin";
    public static final String BIN = "bin";
    public static final String BANK_BENEFICIARY = "bankBeneficiary";
    public static final String KNO = "kno";
    public static final String BENEFICIARY = "beneficiary";
    public static final String ACCOUNT_NUMBER = "accountNumber";
    public static final String TAX_TYPE_ID = "taxTypeId";
    public static final String PAYMENT_PURPOSE_ID = "paymentPurposeId";

    /**
     * KEYS Mobile Top-up Json
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String MOBILE_OPERATOR_ID = "mobileOperatorId";
    /**
     * KEYS Blank Status Json
     */
    public static final String BLANK_NUMBER = "blankNumber";
    public static final String BLANK_SERIAL = "blankSerial";
    public static final String BLANK_SERIES = "blankSeries";
    public static final String BLANK_TYPE = "blankType";
    public static final String DEPARTMENT_NAME = "departmentName";
    public static final String CUSTOMER_FIO = "customerFio";
    public static final String CUSTOMER_ID = "customerId";
    public static final String BLANK_ID = "blankId";
    /**
     * DRIVER_LICENSE and DRIVER_LICENSE_NUMBER are different keys, so a field written under one is
     * not found through the other.
     */
    public static final String DRIVER_LICENSE = "driverLicense";
    /**
     * KEYS Payments Json
     */
    public static final String PAYMENT_RECEIPT_LIST = "paymentReceiptList";
    public static final String PAYMENT_CENTER_TYPE = "paymentCenterType";

}
