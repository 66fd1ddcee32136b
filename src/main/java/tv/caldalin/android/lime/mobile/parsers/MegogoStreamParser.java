/*
 * Maps the stream answer onto a MegogoContentModel field by field with opt getters. Only text that
 * doesn't parse as a JSON object throws, and that becomes null.
 */
package tv.caldalin.android.lime.mobile.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldalin.android.lime.mobile.model.MegogoContentModel;

/**
 * Reads the Megogo stream answer: "result", "code", "message" and the stream in "data". Text that
 * is not JSON gives null.
 */
public class MegogoStreamParser {

    public MegogoContentModel parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            MegogoContentModel model = new MegogoContentModel();
            // The three top-level fields are set on every answer, error answers included, with ""
            // or 0 where a key is absent.
            model.setResult(root.optString("result"));
            model.setCode(root.optInt("code"));
            model.setMessage(root.optString("message"));
            JSONObject data = root.optJSONObject("data");
            // If the data key is missing, or holds something other than an object, the whole block
            // is skipped and none of the stream setters is called.
            if (data != null) {
                // Absent keys inside data become false, 0 or "" rather than failing. A caller
                // therefore can't tell a missing src from an empty one.
                model.setVideoId(data.optLong("video_id"));
                model.setTitle(data.optString("title"));
                model.setSrcUrl(data.optString("src"));
                model.setPlayStartTime(data.optLong("play_start_time"));
                model.setAutoplay(data.optBoolean("autoplay"));
                model.setLive(data.optBoolean("is_live"));
                model.setWvdrm(data.optBoolean("is_wvdrm"));
                model.setHierarchy(data.optBoolean("is_hierarchy"));
                model.setDrmType(data.optString("drm_type"));
                model.setTV(data.optBoolean("is_tv"));
                model.setAdvertUrl(data.optString("advert_url"));
                model.setWvls(data.optString("wvls"));
                model.setStartSessionUrl(data.optString("start_session_url"));
                model.setFavorite(data.optBoolean("is_favorite"));
                model.setStreamType(data.optString("stream_type"));
                model.setContentType(data.optString("content_type"));
                model.setParentalControlRequired(data.optBoolean("parental_control_required"));
                model.setWatermark(data.optString("watermark"));
                model.setWatermarkClickableEnabled(data.optBoolean("watermark_clickable_enabled"));
                model.setShowBestQualityLink(data.optBoolean("show_best_quality_link"));
                model.setShareLink(data.optString("share_link"));
                // The JSON key here is "3d", set through setIs3d.
                model.setIs3d(data.optBoolean("3d"));
            }
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
