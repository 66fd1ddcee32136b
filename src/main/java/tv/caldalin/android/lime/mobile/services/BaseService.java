/*
 * Abstract base for services that talk to bound clients over Messenger. A subclass must call
 * setIncomingHandler before binding, because onBind returns that messenger's binder. Its handler
 * is expected to route register and unregister messages to handleAddClient and handleRemoveClient,
 * which keep the clients' reply-to messengers in a list. sendMessageToClients sends to that list,
 * and the AsyncTask helpers check or cancel a subclass's background task.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseService extends Service {
	public static final int MSG_REGISTER_CLIENT = 100;
	public static final int MSG_UNREGISTER_CLIENT = 101;

	public static final int MSG_IN_START = 1;
	public static final int MSG_IN_CANCEL = 2;
	
	public static final int MSG_OUT_PROGRESS = 51;
	public static final int MSG_OUT_COMPLETE = 52;
	
	public static final String ARG_OUT_PROGRESS = "arg_out_pr";
	
	public BaseService() {
		super();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// mMessenger stays null until setIncomingHandler runs, so binding before then throws a
		// NullPointerException.
		return mMessenger.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Messenger through which clients send messages to this service.
	 */
	private Messenger mMessenger;
	
	/**
	 * Keeps track of all current registered clients.
	 */
	private List<Messenger> mServiceClients = new ArrayList<>();
	
	protected void sendMessageToClients(Message msg) {
		for (int i = mServiceClients.size() - 1; i >= 0; i--) {
			try {
				mServiceClients.get(i).send(msg);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.
				mServiceClients.remove(i);
			}
		}
	}
	
	protected void handleAddClient(Message msg) {
		// Duplicates are not checked, so a client that registers twice gets each message twice.
		mServiceClients.add(msg.replyTo);
	}
	
	protected void handleRemoveClient(Message msg) {
		mServiceClients.remove(msg.replyTo);
	}

	protected void setIncomingHandler(Handler handler) {
		mMessenger = new Messenger(handler);
	}
	
	abstract void startInnerAsyncTask();
	
	protected boolean isTaskActive(AsyncTask<?, ?, ?> task) {
		// A task counts as active only while it is running and not cancelled; pending or finished
		// tasks do not.
		return (task != null && AsyncTask.Status.RUNNING == task.getStatus() && !task.isCancelled());
	}
	
	protected void startAsyncTaskInParallel(AsyncTask<?, ?, ?> task) {
	}
	
	protected void cancelTask(AsyncTask<?, ?, ?> task) {
		if (isTaskActive(task)) {
			// Passing false lets a running doInBackground finish rather than interrupting its
			// thread.
			task.cancel(false);
		}
	}
}
