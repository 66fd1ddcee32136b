/*
 * Holds one bookmark in public fields and renders a short log string from some of them.
 */
package tv.caldalin.android.sdk.sdp.objects;

import android.text.TextUtils;

import java.util.ArrayList;

public class Bookmark {
	public Long contentId;
	public String type;
	public Long value;
	public Long profileId;
	public String uuid;
	public Long updateTime;
	public Long serviceAccountId;
	public String comment;
	public Boolean system;

	@Override
	public String toString() {
		ArrayList<String> list = new ArrayList<>();
		list.add("contentId = " + contentId);
		list.add("type = " + type);
		list.add("value = " + value);
		// contentId, type and value are always printed; profileId, uuid and comment appear only
		// when set; updateTime, serviceAccountId and system are never printed.
		if (profileId != null)
			list.add("profile = " + profileId);
		if (uuid != null)
			list.add("uuid = " + uuid);
		if (comment != null)
			list.add("comment = " + comment);
		// Example: contentId 5, type x, value 10, rest null gives "Bookmark: [contentId = 5, type
		// = x, value = 10]".
		String string = "Bookmark: [" + TextUtils.join(", ", list) + "]";
		return string;
	}
}
