/*
 * Provides a loader base that runs a subclass's loadInBackgroundCustom in the background, keeps
 * the last result in mData and hands it to the loader framework only while the loader is started.
 * Failures are not thrown to the framework: loadInBackground stores them in mSdkException or
 * mException, which the ILoader getters expose, and returns null. An optional Handler receives
 * messages built by publishMessage, and the static getters read their payload back from a received
 * Message. Callers should read the exception getters after a load finishes, because each new load
 * clears both fields.
 */
package tv.caldalin.android.lime.mobile.loaders.async.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.loader.content.AsyncTaskLoader;

import tv.caldalin.android.sdk.SdkException;

public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> implements ILoader {
	public static final int MSGCODE_PROGRESS = 1;
	public static final int MSGCODE_MESSAGE = 2;

	protected static final String BASE_ARG_VALUE = "base_arg_value";

	/**
	 * Bundle keys shared by the publishMessage overloads and the static getters; one message may
	 * carry both keys.
	 */
	private static final String TAG_MESSAGE_STRING_DATA = "message_str";
	private static final String TAG_MESSAGE_INT_DATA = "message_int";

	protected SdkException mSdkException;
	protected Exception mException;
	/**
	 * Uses the runtime subclass name, so each concrete loader gets its own tag.
	 */
	protected String mTag = getClass().getSimpleName();

	private T mData;

	protected Handler mHandler;

	public static String getStrDataMessage(Message msg) {
		String result = null;
		if (msg != null) {
			result = msg.getData().getString(TAG_MESSAGE_STRING_DATA);
		}

		return result;
	}

	/**
	 * Returns -1 only for a null message; a message without the int key gives 0 from
	 * Bundle.getInt, for example one sent by publishMessage(String).
	 */
	public static int getIntDataMessage(Message msg) {
		int result = -1;

		if (msg != null) {
			result = msg.getData().getInt(TAG_MESSAGE_INT_DATA);
		}

		return result;
	}

	/**
	 * Packs a single string under BASE_ARG_VALUE for use as loader arguments.
	 */
	public static Bundle getBaseArgs(String value) {
		Bundle bundle = new Bundle();
		bundle.putString(BASE_ARG_VALUE, value);

		return bundle;
	}

	public BaseAsyncTaskLoader(Context context) {
		super(context);
	}

	public BaseAsyncTaskLoader(Context context, Handler handler) {
		this(context);
		mHandler = handler;
	}

	public abstract T loadInBackgroundCustom() throws Exception;

	@Override
	public T loadInBackground() {
		T result = null;
		// Both fields are cleared first, so a successful reload does not leave an earlier failure
		// visible.
		mSdkException = null;
		mException = null;

		try {
			result = loadInBackgroundCustom();
		} catch (SdkException e) {
			mSdkException = e;
			e.printStackTrace();
		} catch (Exception e) {
			mException = e;
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void deliverResult(T data) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.
			onReleaseResources(data);

			return;
		}

		// When the cached object differs from the new one, the old one goes to onReleaseResources
		// before the new data is stored.
		T oldData = mData;

		if (oldData != null && oldData != data) {
			onReleaseResources(oldData);
		}
		mData = data;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// Cached data is redelivered at once, and a new load is forced only if content changed or
		// nothing is cached; a restart with cached data and no change reuses it without loading.
		if (mData != null) {
			deliverResult(mData);
		}

		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();

		// Clearing mData makes the next onStartLoading force a new load.
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(T data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * All three overloads send MSGCODE_MESSAGE, and they do nothing when no Handler was supplied.
	 */
	protected void publishMessage(String message) {
		if (mHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString(TAG_MESSAGE_STRING_DATA, message);

			Message msg = new Message();
			msg.setData(bundle);
			msg.what = MSGCODE_MESSAGE;
			mHandler.sendMessage(msg);
		}
	}

	protected void publishMessage(int message) {
		if (mHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(TAG_MESSAGE_INT_DATA, message);

			Message msg = new Message();
			msg.setData(bundle);
			msg.what = MSGCODE_MESSAGE;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * strData is a string resource id, resolved through the loader's context before the message is
	 * sent.
	 */
	protected void publishMessage(int message, int strData) {
		if (mHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(TAG_MESSAGE_INT_DATA, message);
			bundle.putString(TAG_MESSAGE_STRING_DATA, getContext().getString(strData));

			Message msg = new Message();
			msg.setData(bundle);
			msg.what = MSGCODE_MESSAGE;
			mHandler.sendMessage(msg);
		}
	}

	private void onReleaseResources(T data) {
		mData = data;
	}
	
	protected void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public SdkException getSdkException() {
		return mSdkException;
	}

	@Override
	public Exception getException() {
		return mException;
	}
}
