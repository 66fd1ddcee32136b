/*
 * Declares the callbacks a player uses to resolve playback URLs from metadata (by offset, by a UTC
 * range, or by a URI plus parameters), to load advertisements for a time range, and to name
 * tracks.
 */
package tv.caldalin.android.smartplayer.listener

import android.net.Uri

interface SmartMediaListener {
    fun loadUrlFromMetadata(offset: Double?, callback: IMetaDataUriUpdateListener? = null)
    fun loadUrlFromMetadata(utcStart: Long, utcEnd: Long, callback: IMetaDataUriUpdateListener? = null)
    fun loadUrlFromMetadata(uri: Uri, parameters: MutableMap<String, String>, callback: IMetaDataUriUpdateListener? = null)
    fun loadAdvertisementFromMetadata(beginDateTime: Long, endDateTime: Long)
    fun isMetadataUrl(url: Uri):Boolean
    fun setMetadataUrl(url: Uri)
    fun getOrCreateMetadataUrl(url: Uri):Uri
    fun getFriendlyNameForTrack(code:String,name:String): String

    interface IMetaDataUriUpdateListener {
        /**
         * Delivers the resolved playback URL, with a license URL that may be null.
         */
        fun onResult(url: Uri, licenseUrl:Uri?)
        fun onError()
    }
}
