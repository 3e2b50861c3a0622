/*
 * Profile subclass whose dialing-code setter ignores its argument.
 */
package com.lantazo.baseclasses;

public class ProfileWithDialingCode extends Profile {
    
    public ProfileWithDialingCode() {
        super();
    }
    
    public void setMobilePhoneDialingCode(String mobilePhoneDialingCode) {
    }
}
