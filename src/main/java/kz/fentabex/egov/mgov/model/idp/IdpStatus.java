/*
 * Maps each identity-provider result code string to the string resource that holds its user-facing
 * message. Every constant passes its code to the constructor and overrides getMessageResourceId. A
 * caller holding an IdpStatus, such as the one carried in IdpResponse.message, asks the constant
 * itself for the text to show rather than switching on it. A new constant needs both a code and an
 * override, since the method is abstract.
 */
package kz.fentabex.egov.mgov.model.idp;

import kz.fentabex.egov.mgov.R;

public enum IdpStatus {

    /** Constant <code>SUCCESS="100"</code> */
    SUCCESS("100") {

        @Override
        public int getMessageResourceId() {
            return R.string.request_completed;
        }

    },
    /** Constant <code>USER_NOT_REGISTER="109"</code> */
    USER_NOT_REGISTER("109") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_user_not_register;
        }

    },
    /** Constant <code>MBC_NOT_REGISTERED="115"</code> */
    MBC_NOT_REGISTERED("115") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_mbc_not_register;
        }

    },
    /** Constant <code>MBC_DISABLED="116"</code> */
    MBC_DISABLED("116") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_mbc_disabled;
        }

    },
    /** Constant <code>MBC_NOT_CONFIRMED="117"</code> */
    MBC_NOT_CONFIRMED("117") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_mbc_not_confirmed;
        }

    },
    /** Constant <code>BAD_REQUEST="118"</code> */
    BAD_REQUEST("118") {

        // A malformed request is reported with the generic technical-error text rather than a
        // login-specific message.
        @Override
        public int getMessageResourceId() {
            return R.string.service_tecnical_error;
        }

    },
    /** Constant <code>OTP_VALIDATION_ERROR="119"</code> */
    OTP_VALIDATION_ERROR("119") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_validation_failed;
        }

    },
    /** Constant <code>OTP_EXPIRED_CODE="120"</code> */
    OTP_EXPIRED_CODE("120") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_expired;
        }

    },
    /** Constant <code>OTP_BLOCKED="121"</code> */
    OTP_BLOCKED("121") {

        @Override
        public int getMessageResourceId() {
            return R.string.otp_login_error_blocked;
        }

    };

    /**
     * The code string given at construction, for example "109" for USER_NOT_REGISTER.
     */
    private String value;

    IdpStatus(String value) {
        this.value = value;
    }

    /**
     * <p>getMessageResourceId.</p>
     *
     * @return a int.
     */
    public abstract int getMessageResourceId();

}
