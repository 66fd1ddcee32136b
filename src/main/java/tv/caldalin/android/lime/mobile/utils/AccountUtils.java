package tv.caldalin.android.lime.mobile.utils;

import android.accounts.AccountManager;
import android.content.Context;

/**
 * Account checks for purchases through the store, which needs a Google account on the device.
 */
public class AccountUtils {

    public static boolean googleAccountExists(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }
}
