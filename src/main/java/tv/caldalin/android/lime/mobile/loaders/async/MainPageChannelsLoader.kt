/*
 * Builds the ordered channel list for the main page. Favourite channel ids can come first,
 * followed by top channel ids, and each id is matched against all channels read from the channel
 * cursor.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader

class MainPageChannelsLoader(context: Context, private var isFavouritesFirst: Boolean) : BaseAsyncTaskLoader<List<ChannelDomain>>(context) {

    @Throws(Exception::class)
    override fun loadInBackgroundCustom(): List<ChannelDomain> {
        var resultSet: MutableSet<Long?>
        val results = ChannelWorker.loadTopChannelsIds(context)
        val channelDomains = ChannelDomain.getList(ChannelWorker.getChannelsCursor(context))
        // Sorting by numeric id before matching means find returns the lowest-numbered channel if
        // an id appears twice.
        ChannelDomain.sortByNumId(channelDomains)

        // The LinkedHashSet keeps insertion order and drops duplicates. With favourites [5, 2] and
        // top ids [2, 7, 9], the order becomes 5, 2, 7, 9.
        resultSet = LinkedHashSet()
        if (isFavouritesFirst) {
            val channels = ContentWorker.getFavorites(context, "Channels")

            if (channels != null)
                resultSet.addAll(channels.map { it.contentId })
        }

        val favoritesIds = results.map { it.id }.toMutableList()
        favoritesIds.removeAll(resultSet)
        resultSet.addAll(favoritesIds)

        // Ids with no matching channel in the cursor list are silently dropped from the result.
        return resultSet.mapNotNull {
            channelDomains.find { channel -> channel.channel.id == it }
        }
    }
}
