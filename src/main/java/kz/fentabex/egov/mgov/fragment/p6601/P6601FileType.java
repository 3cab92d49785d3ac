/*
 * Lists the document kinds that can be attached for service 6601. Each kind carries an integer
 * code, a comma-separated string of allowed file extensions and a code string returned by
 * getHedCode. All eight constants allow the same four extensions. ABROAD_FILE through ABROAD_FILE4
 * return the same code string, so those five differ only in their integer value. getP6601FileType
 * turns an integer back into a constant by a linear scan over values().
 */
package kz.fentabex.egov.mgov.fragment.p6601;

public enum P6601FileType {
    REPRESENTATIVE_FILE(0) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D007";
        }
    },
    BIRTH_CERTIFICATE(1) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15251";
        }
    },
    ILLNESS_FILE(2) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15248";
        }
    },
    ABROAD_FILE(3) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15249";
        }
    },
    ABROAD_FILE1(4) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15249";
        }
    },
    ABROAD_FILE2(5) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15249";
        }
    },
    ABROAD_FILE3(6) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15249";
        }
    },
    ABROAD_FILE4(7) {
        @Override
        public String getValidExt() {
            return "pdf,jpg,jpeg,png";
        }

        @Override
        public String getHedCode() {
            return "D15249";
        }
    };

    /**
     * The values run from 0 to 7 in declaration order, and each is distinct, so a lookup by value
     * finds at most one constant.
     */
    private final int value;

    P6601FileType(int value) {
        this.value = value;
    }

    /**
     * The extensions are lowercase, have no leading dots and are joined by commas with no spaces.
     */
    public abstract String getValidExt();

    public abstract String getHedCode();

    public int getValue() {
        return value;
    }

    /**
     * The method returns null for any value outside 0 to 7, for example 8 or -1, so callers must
     * check the result.
     */
    public static P6601FileType getP6601FileType(int value) {
        for (P6601FileType fileType : P6601FileType.values()) {
            if (value == fileType.getValue()) {
                return fileType;
            }
        }
        return null;
    }
}
