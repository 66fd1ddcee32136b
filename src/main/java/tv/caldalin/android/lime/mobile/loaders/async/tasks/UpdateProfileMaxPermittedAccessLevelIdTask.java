/*
 * Task that stores a maximum permitted access level id; its background step only calls
 * ExceptionManager.notImplementedinSDP and then reports true.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;

public class UpdateProfileMaxPermittedAccessLevelIdTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    private long maxPermittedAccessLevelId;

    public UpdateProfileMaxPermittedAccessLevelIdTask(Context context, long maxPermittedAccessLevelId){
        super(context);
        this.maxPermittedAccessLevelId = maxPermittedAccessLevelId;
    }

    /**
     * WeakAsyncTask calls this only while the weakly held context is still reachable. Otherwise
     * the task result is null.
     */
    @Override
    protected Boolean doInBackground(Context context, Void... voids) {

        //    TODO: Max Permitted AccessLevel NOT IMPLEMENTED IN SDP
        ExceptionManager.notImplementedinSDP();

        return true;
    }
}
