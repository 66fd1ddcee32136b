/*
 * Wraps a SurfaceHolder so that registered callbacks run on a given Handler's thread, while every
 * other SurfaceHolder method is forwarded unchanged to the wrapped holder. Each added callback
 * gets a DelegatingCallback registered on the wrapped holder. A map from the caller's callback to
 * its wrapper lets removeCallback find the right one. Created and changed events are posted or run
 * directly, while destroyed events block the calling thread for up to one second so the callback
 * can finish first.
 */
package tv.caldalin.smlexoplayer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class DelegatingSurfaceHolder implements SurfaceHolder {
    private static final String TAG = "DelegatingSurfaceHolder";

    private final SurfaceHolder holder;
    private final Handler handler;
    /**
     * Guarded by synchronized(this). It also stops the same callback from being wrapped and
     * registered twice.
     */
    private final Map<Callback, DelegatingCallback> callbackMap;

    public DelegatingSurfaceHolder(SurfaceHolder holder, Handler handler) {
        this.holder = holder;
        this.handler = handler;
        this.callbackMap = new HashMap<>();
    }

    @Override
    public Canvas lockHardwareCanvas() {
        return holder.lockHardwareCanvas();
    }

    /**
     * Null and already-registered callbacks are ignored, so repeated adds register only one
     * wrapper.
     */
    @Override
    public void addCallback(Callback callback) {
        if (callback == null) {
            return;
        }

        synchronized(this) {
            if (callbackMap.containsKey(callback)) {
                return;
            }

            DelegatingCallback cb = new DelegatingCallback(callback, holder, handler);
            callbackMap.put(callback, cb);
            holder.addCallback(cb);
        }
    }

    /**
     * Removal goes through the map because the wrapped holder knows only the wrapper, not the
     * caller's callback.
     */
    @Override
    public void removeCallback(Callback callback) {
        if (callback == null) {
            return;
        }

        synchronized (this) {
            if (!callbackMap.containsKey(callback)) {
                return;
            }

            DelegatingCallback cb = callbackMap.remove(callback);
            holder.removeCallback(cb);
        }
    }

    @Override
    public boolean isCreating() {
        return holder.isCreating();
    }

    @Override
    public void setType(int type) {
        holder.setType(type);
    }

    @Override
    public void setFixedSize(int width, int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void setSizeFromLayout() {
        holder.setSizeFromLayout();
    }

    @Override
    public void setFormat(int format) {
        holder.setFormat(format);
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        holder.setKeepScreenOn(screenOn);
    }

    @Override
    public Canvas lockCanvas() {
        return holder.lockCanvas();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return holder.lockCanvas(dirty);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public Rect getSurfaceFrame() {
        return holder.getSurfaceFrame();
    }

    @Override
    public Surface getSurface() {
        return holder.getSurface();
    }

    /** Returns the {@link SurfaceHolder} to which this instance delegates calls. */
    public SurfaceHolder getTargetHolder() {
        return holder;
    }

    /**
     * Callbacks receive the wrapped holder stored at construction, never the holder argument or
     * the DelegatingSurfaceHolder itself.
     */
    private static class DelegatingCallback implements SurfaceHolder.Callback {
        private final SurfaceHolder.Callback callback;
        private final SurfaceHolder holder;
        private final Handler handler;

        public DelegatingCallback(SurfaceHolder.Callback cb, SurfaceHolder holder, Handler handler) {
            this.callback = cb;
            this.holder = holder;
            this.handler = handler;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Looper.isCurrentThread needs API level 23, so below M every event is posted. From M
            // on, an event already on the handler's thread runs inline instead of being queued.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !handler.getLooper().isCurrentThread()) {
                handler.post(() -> callback.surfaceCreated(this.holder));
            } else {
                callback.surfaceCreated(this.holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !handler.getLooper().isCurrentThread()) {
                handler.post(() -> callback.surfaceChanged(this.holder, format, width, height));
            } else {
                callback.surfaceChanged(this.holder, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !handler.getLooper().isCurrentThread()) {
                // SurfaceHolder requires the surface to stay valid until surfaceDestroyed returns,
                // so the latch holds this thread until the posted callback has run.
                CountDownLatch waitLatch = new CountDownLatch(1);
                handler.post(() -> {
                    callback.surfaceDestroyed(this.holder);
                    waitLatch.countDown();
                });
                try {
                    // After one second the wait gives up with a warning and returns, even if the
                    // callback is still pending.
                    if (!waitLatch.await(1, TimeUnit.SECONDS)) {
                        Log.w(TAG, "Timed out waiting for surfaceDestroyed to be handled");
                    }
                } catch (InterruptedException e) {
                    Log.w(TAG, "Interrupted while waiting for surfaceDestroyed to be handled");
                }
            } else {
                callback.surfaceDestroyed(this.holder);
            }
        }
    }
}
