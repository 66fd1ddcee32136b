/*
 * Loads programme entries for the main page. It delegates to CommonEpgLoader with the current time
 * and fixed arguments, and returns that loader's list, which may be null.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import java.util.Date
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.loaders.CommonEpgLoader
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader

class MainPageProgramsLoader(context: Context) :
        BaseAsyncTaskLoader<List<EPGDomain>?>(context) {

    @Throws(Exception::class)
    override fun loadInBackgroundCustom(): List<EPGDomain>? {
        return (CommonEpgLoader(context, 4, Int.MAX_VALUE.toLong(), "", 0L, Date(), false, true, 10)).loadEpg()
    }
}
