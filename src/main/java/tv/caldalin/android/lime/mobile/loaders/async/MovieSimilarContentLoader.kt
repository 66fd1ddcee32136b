/*
 * Builds a list of content similar to a given item. Similar items come from
 * ContentWorker.loadSimilarContentFromUC, and the item's own type is read from its stored
 * MetaContentDomain. Only similar items with that same type are kept. Each kept item is copied
 * into a new MetaContentDomain carrying id, name, access level, images and type. A null or empty
 * similar list yields an empty result.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.sdk.sdp.objects.MetaContent

class MovieSimilarContentLoader(context: Context, val movieId: Long) : BaseAsyncTaskLoader<List<MetaContentDomain>>(context) {

    override fun loadInBackgroundCustom(): List<MetaContentDomain> {
        return loadRecommended()
    }

    protected fun loadRecommended(): List<MetaContentDomain> {
        val metaContentList = ContentWorker.loadSimilarContentFromUC(movieId)
        val type = ContentWorker.getMetaContentDomainById(context, movieId).metaContent.type
        val metaRecommendedContentList = ArrayList<MetaContentDomain>()
        if (metaContentList?.isNotEmpty() == true) {
            for (similarItem in metaContentList) {
                // Type filtering drops mismatches. For example, a series entry returned as similar
                // to a video is skipped.
                if (similarItem.type == type) {
                    // Only these five fields are copied, and every other MetaContent field keeps
                    // its default from the no-argument constructor.
                    val similarContentItem = MetaContentDomain()
                    similarContentItem.metaContent = MetaContent()
                    similarContentItem.metaContent?.id = similarItem.id
                    similarContentItem.metaContent?.name = similarItem.name
                    similarContentItem.metaContent?.accessLevel = similarItem.accessLevel
                    similarContentItem.metaContent?.images = similarItem.images
                    similarContentItem.metaContent?.type = similarItem.type
                    metaRecommendedContentList.add(similarContentItem)
                }
            }
        }
        return metaRecommendedContentList
    }
}
