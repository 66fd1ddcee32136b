/*
 * Links the device to an account by email and password in the background and reduces the outcome
 * to an EResp code. On the main thread, onPostExecute routes that code to a listener callback or
 * to a message shown through the ABaseActivity context. doInBackground expects the login in
 * params[0] and the password in params[1]. After onPostExecute the context and listener fields are
 * cleared, so an instance delivers its result once.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class LoginTask extends WeakAsyncTask<String, Void, EResp, Context> {
    public interface IResponseListener {
        void onLoginCorrect();
        void onLoginIncorrect(String mes);
        void onError(String mes);
	}
	
	private IResponseListener mRespListener;
	private Context mContext;
	
	public LoginTask(Context context, IResponseListener respListener) {
		super(context);
		mContext = context;
		mRespListener = respListener;
	}

	@Override
	protected EResp doInBackground(Context context, String... params) {
		// In MD5 mode the response code must equal this value for the login to count as correct.
		int LOGIN_CORRECT = 1;
		String login = params[0];
		String password = params[1];

		try {
			MetaDataManager.Companion.linkToGroupByEmail(MetaDataManager.Companion.getDeviceId(mContext),login, password);
			if (MetaDataManager.Companion.isMD5()) {
				BasicResponse basicResponse = MetaDataManager.Companion.getBasicResponse();
				// A missing response, code or message counts as an incorrect login with no
				// message. For example, code 1 with a message gives EResp(4), and code 2 gives
				// EResp(3) carrying the server message.
				if (basicResponse == null || basicResponse.getCode() == null || basicResponse.getMessage() == null) {
					return new EResp(3);
				}
				if (basicResponse.getCode() == LOGIN_CORRECT) {
					return new EResp(4);
				} else {
					return new EResp(3, basicResponse.getMessage());
				}
			} else {
				return new EResp(4);
			}
		}
		catch (TransportException e) {
			// A timeout is recognised by the localized timeout text inside the exception message;
			// any other transport failure is an incorrect login.
			if (e.getMessage().contains(mContext.getString(R.string.error_server_timeout))) {
				return new EResp(12);
			} else {
				return new EResp(3);
			}
		}
		catch (SdkException e) {
            e.printStackTrace();
            if (e instanceof SdpException) {
                SdpException sdkE = (SdpException) e;
                // Server codes map as follows: 1006 and 10011 to 3, 204 to 30, 1 to 13, and any
                // other code to 3 with the server message.
                if (sdkE.getCode() == 1006) {
                    return new EResp(3);
                } else if (sdkE.getCode() == 204) {
                    return new EResp(30);
                } else if (sdkE.getCode() == 1) {
                    return new EResp(13);
                } else if (sdkE.getCode() == 10011) {
                    return new EResp(3);
                } else {
                    return new EResp(3, ((SdpException) e).getMessage());
                }
            } else {
                new EResp(-1);
            }
            // SDK exceptions that are not SdpException end here as an incorrect login without a
            // message.
            return new EResp(3);
        }
	}

	@Override
	protected void onPostExecute(Context context, EResp res) {
		super.onPostExecute(context, res);
		// Codes not listed in the switch produce no callback and no message.
		switch (res.getResp()) {
		case 4:
			mRespListener.onLoginCorrect();
			break;
		case 12:
			((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_TIMEOUT);
			break;
		case 3:
			mRespListener.onLoginIncorrect(res.getMes());
			break;
		case 13:
			((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_CALL_FAILED);
			break;
		case 30:
			((ABaseActivity) context).showMessage(EMessageType.MESSAGE_LINK_MULTIROOM_SELF_FAILED);
			break;
		case -1: {
			mRespListener.onError(res.getMes());
		}
			break;
		}
		// Dropping the references once the result is handled keeps the task from holding on to the
		// context and listener.
		mContext = null;
		mRespListener = null;
	}
}
