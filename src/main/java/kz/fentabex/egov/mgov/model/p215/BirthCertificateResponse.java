/*
 * Carries a birth-certificate reply: a localized status and a list of certificates with parents,
 * staff, dates and fetal order.
 */
package kz.fentabex.egov.mgov.model.p215;

import java.util.List;

import kz.fentabex.egov.mgov.model.approval.LocalizedValues;
import kz.fentabex.egov.mgov.model.zags.Person;

public class BirthCertificateResponse {

    /**
     * Non-static inner class, so each instance belongs to an enclosing BirthCertificateResponse;
     * its Long dates may be null, while the primitive ids and fetal counts default to 0.
     */
    public class BirthCertificate {

        public Long dateNow;
        public Person medicalStaff;
        public Person mother;
        public String organizationName;
        public long registeredId;
        public String sex;
        public String street;
        public Long dateOfBirth;
        public String number;
        public Long issueDate;
        public int fetalNumber;
        public int fetalCount;
    }

    public LocalizedValues status;
    public List<BirthCertificate> birthCertificates;
}
