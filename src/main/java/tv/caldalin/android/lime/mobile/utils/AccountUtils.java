/*
 * Asks the system AccountManager for accounts of the Google type; the answer only says whether at
 * least one exists, never which.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private AccountUtils() {
    }

    /** True when a Google account is set up on the device. */
    public static boolean googleAccountExists(Context context) {
        return AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE).length > 0;
    }
}
