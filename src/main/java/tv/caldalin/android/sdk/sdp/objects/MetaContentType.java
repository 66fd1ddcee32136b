/*
 * Kinds of content; valueOf is case-sensitive, so "video" matches but "VIDEO" throws.
 */
package tv.caldalin.android.sdk.sdp.objects;

public enum MetaContentType {UNSUPPORTED, video, series, season, episode}
