/*
 * Couples a profile section type constant with its display name, which is looked up once at
 * construction from a string array resource. The constants 0 to 11 double as indexes into that
 * array, so their order must match the order of the resource's items.
 */
package kz.fentabex.egov.mgov.model;

import android.content.Context;

import kz.fentabex.egov.mgov.R;

public class PairSectionName {

    public final static int ADDRESS = 0;
    public final static int IDENTIFICATION_DOCUMENTS = 1;
    public final static int LEGAL_PARTICIPANT = 2;
    public final static int MARRIAGE = 3;
    public final static int SOCIAL_STATUS = 4;
    public final static int REALTY = 5;
    public final static int DRIVER_LICENSE = 6;
    public final static int LICENSE = 7;
    public final static int TRANSPORT = 8;
    public final static int TRANSPORT_PENALTY = 9;
    public final static int DEBTOR_REGISTERS = 10;
    public final static int CLINIC_ATTACHMENTS = 11;

    private int sectionType;
    private String sectionName;

    public PairSectionName(Context context, int sectionType) {
        this.sectionType = sectionType;
        // Indexes available_sections_userProfile directly; for example, TRANSPORT (8) reads the
        // ninth item. A type outside the array's bounds throws ArrayIndexOutOfBoundsException, and
        // the stored name does not follow later locale changes.
        this.sectionName = context.getResources().getStringArray(R.array.available_sections_userProfile)[this.sectionType];
    }

    public int getSectionType() {
        return sectionType;
    }

    public String getSectionName() {
        return sectionName;
    }
}
