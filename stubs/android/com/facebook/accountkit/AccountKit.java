// Stand-in for Facebook Account Kit (phone-number verification; the service needs a device and
// Facebook's servers): the account whose number was last confirmed in AccountKitActivity, kept for this
// process.
package com.facebook.accountkit;

public final class AccountKit {

    private static Account currentAccount;

    private AccountKit() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError("No account is signed in."));
        }
    }

    /** Called by the stand-in's AccountKitActivity when the user confirms a number. */
    public static void confirm(PhoneNumber phoneNumber) {
        currentAccount = new Account(phoneNumber.toString().replaceAll("\\D", ""), phoneNumber);
    }
}
