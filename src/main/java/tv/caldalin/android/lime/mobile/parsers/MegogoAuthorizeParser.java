/*
 * Turns the answer text into a MegogoAuthorizeModel with org.json's opt getters, so absent keys
 * never throw.
 */
package tv.caldalin.android.lime.mobile.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.lime.mobile.model.MegogoAuthorizeModel;

/**
 * Reads the Megogo authorization answer: {"result":"ok","data":{"user_id":..,"nickname":..}}, or
 * {"result":"error","code":..,"message":..}. Text that is not JSON gives null.
 */
public class MegogoAuthorizeParser {

    public MegogoAuthorizeModel parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            MegogoAuthorizeModel model = new MegogoAuthorizeModel();
            // Missing keys give defaults: "" for strings and 0 for numbers.
            model.setResult(root.optString("result"));
            model.setCode(root.optInt("code"));
            model.setMessage(root.optString("message"));
            JSONObject data = root.optJSONObject("data");
            // An error answer without data leaves userId 0 and userName null. A data object
            // without nickname gives "".
            if (data != null) {
                model.setUserId(data.optLong("user_id"));
                model.setUserName(data.optString("nickname"));
            }
            return model;
        } catch (JSONException e) {
            // Malformed text only prints the stack trace, so the caller must handle the null.
            e.printStackTrace();
            return null;
        }
    }
}
