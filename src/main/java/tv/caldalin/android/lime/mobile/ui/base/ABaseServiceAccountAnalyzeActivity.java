/*
 * Closes the activity during creation unless the stored service account exists and is neither
 * closed nor deleted, and records whether it needs the latest app version.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

public abstract class ABaseServiceAccountAnalyzeActivity extends ABaseActivity {
    protected boolean needLatestAppVersion = false;

    protected abstract void reload();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ServiceAccount serviceAccount = MetaDataManager.Companion.getServiceAccount();
            if (serviceAccount == null) {
                finish();
            } else {
                ServiceAccountState accountState = serviceAccount.getServiceAccountState();

                // finish() does not return early, so for a closed or deleted account the flag
                // below is still read.
                if (accountState == ServiceAccountState.CLOSED || accountState == ServiceAccountState.DELETED) {
                    finish();
                }
                needLatestAppVersion = serviceAccount.getNeedLatestAppVersion();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
    }
}
