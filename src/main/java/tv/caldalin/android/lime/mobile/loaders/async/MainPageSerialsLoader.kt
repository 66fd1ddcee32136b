/*
 * Loads recommended series for the main page. It reads meta content of type series, filtered by
 * the stored maximum access level, and wraps the rows in MetaSerialContentDomain objects.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class MainPageSerialsLoader(context: Context) : BaseAsyncTaskLoader<List<MetaSerialContentDomain>>(context) {

    override fun loadInBackgroundCustom(): List<MetaSerialContentDomain> {
        return loadRecommended()
    }

    /**
     * This method mirrors the movie loader. With an inclusive range up to min(10, count - 1), a
     * 20-row cursor yields 11 items and an empty cursor yields none.
     */
    protected fun loadRecommended(): List<MetaSerialContentDomain> {
        val length = 10
        val serialContentDomainList = ArrayList<MetaSerialContentDomain>()
        val levelId = PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)
        val metaContentCursor = ContentWorker.getMetaContentByAccessLevelCursor(context, levelId, MetaContentType.series.toString())
        metaContentCursor.moveToPosition(-1)
        for (i in 0..Math.min(length, metaContentCursor.count - 1)) {
            metaContentCursor.moveToNext()
            serialContentDomainList.add(MetaSerialContentDomain(context.contentResolver, metaContentCursor))

        }
        metaContentCursor.close()
        return serialContentDomainList
    }

    /**
     * This alternative builds its own query. The content access level must not exceed the value
     * from checkMaxAccessLevelForContent, and the type must match series.
     */
    protected fun loadRecommended2(): List<MetaSerialContentDomain> {

        val levelId = PreferenceUtils.getLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID)
        val serviceLevelId = AccessLevelUtils.checkMaxAccessLevelForContent(context, levelId)

        val serialContentDomainList = ArrayList<MetaSerialContentDomain>()

        // serviceLevelId is concatenated straight into the SQL selection, so its text form must be
        // a valid number literal.
        val condition = "Meta\u0421ontent.accessLevel <= " + serviceLevelId + " AND " +
                "Meta\u0421ontent.type LIKE \"" + MetaContentType.series + "\""

        // The sort argument also carries LIMIT 10, asking for at most ten rows in rowid order.
        val cursor = context.contentResolver.query(MetaContentContract.buildUriByType(MetaContentType.series.toString()), null, condition,
                null, " rowid ASC LIMIT 10")!!
        // The cursor starts before the first row, so moveToNext reaches row 0 first. With at most
        // ten rows, i = 0..count - 1 reads every row once.
        for (i in 0..Math.min(10, cursor.count - 1)) {
            cursor.moveToNext()
            serialContentDomainList.add(MetaSerialContentDomain(context.contentResolver, cursor))
        }
        return serialContentDomainList
    }
}
