/*
 * Request body for the OTP checks. One constructor fills the mobile code and number, the other
 * fills the email, and each leaves the other contact fields null.
 */
package com.lanbera.anveshijain.models;

/**
 * Request body of the OTP verification calls, for a mobile number or an email address.
 */
public class MobileVerify {
    public String identity;
    public String mobile_code;
    public String mobile;
    public String email;
    public String activity;
    public int otp;
    /**
     * Neither constructor sets this field; callers assign it after construction when it is needed.
     */
    public String referrer_customer_id;

    public MobileVerify(String identity, String mobile_code, String mobile, String activity, int otp) {
        this.identity = identity;
        this.mobile_code = mobile_code;
        this.mobile = mobile;
        this.activity = activity;
        this.otp = otp;
    }

    public MobileVerify(String identity, String email, String activity, int otp) {
        this.identity = identity;
        this.email = email;
        this.activity = activity;
        this.otp = otp;
    }
}
