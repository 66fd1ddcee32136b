/*
 * Task that stores a PIN string; its background step only calls
 * ExceptionManager.notImplementedinSDP and then returns true.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;

public class UpdateProfilePinTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

    private String pin;

    public UpdateProfilePinTask(Context context, String pin){
        super(context);
        this.pin = pin;
    }

    /**
     * Runs only while the weakly held context is still reachable.
     */
    @Override
    protected Boolean doInBackground(Context context, Void... voids) {

        //    TODO: PIN NOT IMPLEMENTED IN SDP
        ExceptionManager.notImplementedinSDP();

        return true;
    }
}
