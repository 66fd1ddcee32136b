/*
 * AsyncTask base that holds its target only through a WeakReference and sends each lifecycle step
 * to an overload that receives the target. A step is skipped when the target has been collected.
 * Subclasses implement doInBackground(target, params) and may override the pre and post hooks.
 * setTarget replaces the reference that any later step reads.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    private WeakReference<WeakTarget> thisTarget;

    public WeakAsyncTask(WeakTarget paramWeakTarget) {
        this.thisTarget = new WeakReference<>(paramWeakTarget);
    }

    /**
     * Each step reads the reference when it runs, so a new target applies to every step that has
     * not started yet.
     */
    public void setTarget(WeakTarget paramWeakTarget) {
        this.thisTarget = new WeakReference<>(paramWeakTarget);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget weakTarget = thisTarget.get();
        if (weakTarget != null) {
            onPreExecute(weakTarget);
        }
    }

    @Override
    protected Result doInBackground(Params... paramArrayOfParams) {
        WeakTarget weakTarget = thisTarget.get();
        if (weakTarget != null) {
            return doInBackground(weakTarget, paramArrayOfParams);
        }
        // When the target is gone the task yields null, and onPostExecute receives that null.
        return null;
    }

    @Override
    protected void onPostExecute(Result paramResult) {
        // The target is looked up again on the main thread, because it may have been collected
        // while the background work ran.
        WeakTarget weakTarget = thisTarget.get();
        if (weakTarget != null) {
            onPostExecute(weakTarget, paramResult);
        }
    }

    protected abstract Result doInBackground(WeakTarget paramWeakTarget, Params... paramArrayOfParams);

    protected void onPostExecute(WeakTarget paramWeakTarget, Result paramResult) {
    }

    protected void onPreExecute(WeakTarget paramWeakTarget) {
    }
}
