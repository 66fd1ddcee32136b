/*
 * Creates or deletes reminders for one profile and a list of ids on a WeakAsyncTask background
 * call, passing the work to the user-services DAO obtained from MetaDataManager. The Boolean
 * result only tells whether the input was usable.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.content.Context
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask

class ReminderLoader : WeakAsyncTask<Void, Void, Boolean, Context> {
    private var mIsCreate: Boolean = true
    private var mProfileId: Long? = null
    private var mIds: List<Long>? = null

    constructor(
        isCreate: Boolean,
        profileId: Long,
        id: Long,
        context: Context
    ) : super(context) {
        val ids = listOf(id)
        this.mIsCreate = isCreate
        this.mProfileId = profileId
        this.mIds = ids
    }
    /**
     * Delegates with id -1, then overwrites all three fields, so the given list replaces the
     * temporary [-1] list.
     */
    constructor(
        context: Context,
        isCreate: Boolean,
        profileId: Long,
        ids: List<Long>
    ) :this(isCreate, profileId, -1, context){
        this.mIsCreate = isCreate
        this.mProfileId = profileId
        this.mIds = ids
    }

    override fun doInBackground(target: Context, vararg params: Void): Boolean {
        // An empty id list returns false without any DAO call.
        if (mProfileId == null || mIds == null || mIds!!.isEmpty())
            return false

        if(mIsCreate) {
            // If either DAO is null, the safe calls skip the work but true is still returned.
            MetaDataManager.getFactoryDAO()?.userServicesDAO?.createReminder(mProfileId!!, mIds)
        } else {
            MetaDataManager.getFactoryDAO()?.userServicesDAO?.deleteReminder(mProfileId!!,mIds)
        }

        return true
    }
}
