/*
 * Task that stores an access level id; its background step only calls
 * ExceptionManager.notImplementedinSDP and then reports true.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;

public class UpdateProfileAccessLevelIdTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    private long accessLevelId;

    public UpdateProfileAccessLevelIdTask(Context context, long accessLevelId){
        super(context);
        this.accessLevelId = accessLevelId;
    }

    /**
     * WeakAsyncTask calls this only while the context passed at construction is still reachable.
     */
    @Override
    protected Boolean doInBackground(Context context, Void... voids) {

        //    TODO: AccessLevel NOT IMPLEMENTED IN SDP
        ExceptionManager.notImplementedinSDP();

        return true;
    }
}
