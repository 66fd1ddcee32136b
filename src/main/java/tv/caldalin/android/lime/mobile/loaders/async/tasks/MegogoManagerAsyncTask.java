/*
 * Fetches a playable source URL for a content id and passes it to the player's response callback
 * on the main thread. The device name and authorization result are static, so all instances share
 * one cached authorization, and constructing a task with a different device name discards it. For
 * example, two tasks for the same name authorize once, and a third for another name authorizes
 * again. doInBackground authorizes again whenever nothing is cached or the cached result is not
 * ok.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.os.AsyncTask;

import tv.caldalin.android.lime.mobile.loaders.MegogoLoader;
import tv.caldalin.android.lime.mobile.model.MegogoAuthorizeModel;
import tv.caldalin.android.lime.mobile.model.MegogoContentModel;
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer;

public class MegogoManagerAsyncTask extends AsyncTask<Void, Void, MegogoContentModel> {

	private static String deviceName = "";
	private static MegogoAuthorizeModel authorizeModel = null;

	private ControlZalaMoviePlayer.IGetUrlByVideoTypeResponse megogoResponse;
	private String contentId;

	public MegogoManagerAsyncTask(String deviceName, String contentId, ControlZalaMoviePlayer.IGetUrlByVideoTypeResponse response) {
		if (!MegogoManagerAsyncTask.deviceName.equals(deviceName)) {
			authorizeModel = null;
			MegogoManagerAsyncTask.deviceName = deviceName;
		}

		this.contentId = contentId;
		megogoResponse = response;
	}

	@Override
	protected MegogoContentModel doInBackground(Void... params) {
		MegogoLoader megogoLoader = new MegogoLoader();
		if ((authorizeModel == null) || (authorizeModel != null && !authorizeModel.getResult().equals("ok"))) {
			authorizeModel = megogoLoader.authorize(deviceName);
		}
		MegogoContentModel megogoContentModel = megogoLoader.getContent(deviceName, contentId);
		return megogoContentModel;
	}

	@Override
	protected void onPostExecute(MegogoContentModel megogoContentModel) {
		// A null content model yields an empty URL rather than null.
		String url = (megogoContentModel != null) ? megogoContentModel.getSrcUrl() : "";
		megogoResponse.getResult(url);
	}
}
