/*
 * Adds a logout progress dialog around the base remove-device task, shown before the work and
 * dismissed after it. Whatever the result, it then restarts the app through SplashActivity.
 */
package tv.caldalin.android.lime.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.BaseRemoveDeviceFromGroupAsyncTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.utils.Logger;

public class RemoveDeviceFromGroupAsyncTask extends BaseRemoveDeviceFromGroupAsyncTask {

    private ProgressDialog dialog;

    public RemoveDeviceFromGroupAsyncTask(Context ctx) {
        super(ctx);
    }
    @Override
    protected void onPreExecute(Context context) {
        super.onPreExecute(context);
        if (context!=null) {
            // Showing a dialog can throw when the context has no usable window; the failure is
            // only logged, dialog stays null, and onPostExecute skips the dismiss.
            try {
                dialog = ProgressDialog.show(context, context.getString(R.string.dialog_title_logout), "");
            } catch (Throwable e) {
                Logger.e("RemoveDeviceFromGroupAsyncTask", e.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(Context context, Boolean result) {
        super.onPostExecute(context, result);

        if (dialog != null) {
            dialog.dismiss();
        }

        // Both branches restart the app; only a successful result with an activity context uses
        // the activity overload, and everything else goes through the plain-context one.
        if (result && context instanceof ABaseActivity){
            SplashActivity.Companion.restartAppReload((ABaseActivity) context);
        } else {
            SplashActivity.Companion.restartAppReload(context);
        }
    }

}
