/*
 * Names the three kinds of participant in a record and maps each to a role string; STUDENT maps to
 * "CHILD", not to its own name.
 */
package kz.fentabex.egov.mgov.fragment.p6601;

public enum RecordType {

    PARENT() {
        @Override
        String getRole() {
            return "PARENT";
        }
    },
    STUDENT() {
        @Override
        String getRole() {
            return "CHILD";
        }
    },
    REPRESENTATIVE() {
        @Override
        String getRole() {
            return "REPRESENTATIVE";
        }
    };

    abstract String getRole();
}
