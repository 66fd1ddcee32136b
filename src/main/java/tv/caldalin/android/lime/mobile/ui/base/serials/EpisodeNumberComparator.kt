/*
 * Sorts the serial screen's episode lists in ascending episode number. Its type parameter is
 * unchecked, so it suits only lists whose elements are MetaContentDomain.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

// Orders episodes by their episode number
class EpisodeNumberComparator<T> : Comparator<T> {
    /**
     * Throws ClassCastException if an element is not a MetaContentDomain; compareValues puts null
     * episode numbers first.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as MetaContentDomain).metaContent.episodeNumber, (o2 as MetaContentDomain).metaContent.episodeNumber)
    }
}
