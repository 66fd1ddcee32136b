/*
 * Sets a status on one or more messages, both through the SDK message DAO and in the local
 * MessageDomain store, then saves the updated local records in one call. runTask does the work
 * synchronously and doInBackground only delegates to it, so runTask can also be called directly.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.MessageDAO;

public class MessageStatusTask extends WeakAsyncTask<Void, Void, Boolean, Context> {
	private Context context;
	private ArrayList<Integer> messagesIds = new ArrayList<>();
	private int status;
	
	public MessageStatusTask(Context context, int messageId, int status) {
		super(context);
		this.context = context;
		this.messagesIds.add(messageId);
		this.status = status;
	}

	public MessageStatusTask(Context context, List<Integer> messageIds, int status) {
		super(context);
		this.context = context;
		// The ids are copied into the task's own list at construction; an empty list leads to
		// saving an empty list and returning true.
		this.messagesIds.addAll(messageIds);
		this.status = status;
	}

	public Boolean runTask() {
		try {
			MessageDAO dao = (MessageDAO) MetaDataManager.Companion.getFactoryDAO().getMessageDAO();
			ArrayList<MessageDomain> messageDomains = new ArrayList<>();
			for (Integer messageId : messagesIds) {
				// The DAO update comes first, so an SdkException on a later id leaves earlier ids
				// updated through the DAO while no local change is saved.
				dao.setStatus(messageId, status);

				MessageDomain messageDomain = MessageDomain.load(context.getContentResolver(), messageId);
				// Ids with no local record are updated through the DAO only.
				if (messageDomain != null) {
					messageDomain.setStatus(status);
					messageDomains.add(messageDomain);
				}
			}
			MessageDomain.saveList(context.getContentResolver(), messageDomains, true);

			return true;
		} catch (SdkException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Context context, Void... params) {
		return runTask();
	}
}
