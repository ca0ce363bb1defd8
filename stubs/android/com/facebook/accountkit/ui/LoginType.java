// Stand-in for Facebook Account Kit's LoginType (phone-number verification).
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
