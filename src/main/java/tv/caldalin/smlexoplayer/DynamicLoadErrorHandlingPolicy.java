/*
 * Extends ExoPlayer's default load error policy with a switch. When it is on, loads keep retrying
 * almost without limit, with a short growing delay. The exception is HTTP 404 or 410 once the
 * default retry count is reached, which stops retrying and sets a behind-live-window flag.
 * isBehindLiveWindowError reads that flag, and each call to setIgnoreErrors clears it.
 */
package tv.caldalin.smlexoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

class DynamicLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    private static final int DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT = -1;

    private boolean ignoreErrors = false;
    private boolean behindLiveWindowOcurred = false;

    DynamicLoadErrorHandlingPolicy() {
        this(DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT);
    }

    DynamicLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
        behindLiveWindowOcurred = false;
    }

    public boolean isBehindLiveWindowError(IOException error) {
        return behindLiveWindowOcurred && error instanceof HttpDataSource.InvalidResponseCodeException;
    }

    @Override
    public long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
        return super.getBlacklistDurationMsFor(loadErrorInfo);
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        if (ignoreErrors) {
            // Calls super directly so the threshold is the default count, not the near-unlimited
            // value this class returns while ignoring errors.
            int minErrorsToIgnore = super.getMinimumLoadableRetryCount(loadErrorInfo.mediaLoadData.dataType);
            if (loadErrorInfo.errorCount >= minErrorsToIgnore
                    && (loadErrorInfo.exception instanceof HttpDataSource.InvalidResponseCodeException)) {
                int code = ((HttpDataSource.InvalidResponseCodeException) loadErrorInfo.exception).responseCode;
                if (code == 404 || code == 410) {
                    behindLiveWindowOcurred = true; // behind live window error
                    // TIME_UNSET tells ExoPlayer not to retry this error.
                    return C.TIME_UNSET;
                }
            }

            // Example: errorCount 1 gives 0 ms, 3 gives 2000 ms, and 7 or more hits the 5000 ms
            // cap.
            return Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000); //start with 0 ms, increase by 1000 ms every retry, max five seconds
        }

        return super.getRetryDelayMsFor(loadErrorInfo);
    }

    @Override
    public int getMinimumLoadableRetryCount(int i) {
        return ignoreErrors ? Integer.MAX_VALUE - 1 : super.getMinimumLoadableRetryCount(i);
    }
}
