/*
 * Loads recommended video items for the main page. It reads meta content filtered by the stored
 * maximum access level and wraps the first cursor rows in MetaContentDomain objects.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class MainPageMoviesLoader(context: Context) : BaseAsyncTaskLoader<List<MetaContentDomain>>(context) {

    override fun loadInBackgroundCustom(): List<MetaContentDomain> {
        return loadRecommended()
    }

    protected fun loadRecommended(): List<MetaContentDomain> {
        val length = 10
        val metaContentDomainList = ArrayList<MetaContentDomain>()
        // The stored maximum access level is used, falling back to INVALID_ACCESS_LEVEL_ID when
        // nothing is saved.
        val levelId = PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)
        val metaContentCursor = ContentWorker.getMetaContentByAccessLevelCursor(context, levelId, MetaContentType.video.toString())
        // Resetting to position -1 makes the first moveToNext land on row 0.
        metaContentCursor.moveToPosition(-1)
        // The range is inclusive, so a 20-row cursor gives i = 0..10 and 11 items. A 3-row cursor
        // gives 0..2 and 3 items. An empty cursor gives 0..-1 and no items.
        for (i in 0..Math.min(length, metaContentCursor.count - 1)) {
            metaContentCursor.moveToNext()
            metaContentDomainList.add(MetaContentDomain(context.contentResolver, metaContentCursor))

        }
        metaContentCursor.close()
        return metaContentDomainList
    }
}
