/*
 * Bundles a progress value, a media position and content of any type.
 */
package tv.caldalin.android.lime.mobile.model

class ContentWithProgress(val progress: Float, val mediaposition: Long, val content: Any)
