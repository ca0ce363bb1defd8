// Stand-in for Facebook Account Kit's PhoneNumber (phone-number verification; the service needs a device
// and Facebook's servers): a country code, the national number and the country's ISO code.
package com.facebook.accountkit;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    private final String countryCode;
    private final String phoneNumber;
    private final String countryCodeIso;

    public PhoneNumber(String countryCode, String phoneNumber, String countryCodeIso) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countryCodeIso = countryCodeIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** The national number, without the country code. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCodeIso() {
        return countryCodeIso;
    }

    @Override
    public String toString() {
        return countryCode + phoneNumber;
    }
}
