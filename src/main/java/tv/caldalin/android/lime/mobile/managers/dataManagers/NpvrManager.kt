/*
 * Runs NPVR recording and quota operations on the app's thread pool and reports each outcome
 * through a callback. Each async method submits work with execute, calls NpvrWorker or the NPVR
 * DAO on that thread, then delivers onSuccess or onError through handleResult. Quota lookups keep
 * only local services of type NPVRCHANNELPACKAGE and match them against the DAO's quota list by
 * service id. loadNpvrQuotaStatusList does the same matching on the caller's thread and refills
 * the shared listNpvrQuotaStatus. Record reads drop anything whose EPG access level is
 * BLOCKED_BY_MAX_ACCESS_LEVEL.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.Context
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.NPVRDAO
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus
import tv.caldalin.android.sdk.sdp.objects.ServiceType

class NpvrManager {

    /**
     * Cleared and refilled by each loadNpvrQuotaStatusList call, so its contents reflect only the
     * latest load.
     */
    val listNpvrQuotaStatus: MutableList<QuotaStatus> = ArrayList()

    companion object {
        // A single instance created with the companion, so every caller shares the same
        // listNpvrQuotaStatus.
        val instance = NpvrManager()
    }

    /**
     * On a non-null worker result, the program is reread from the content resolver by epgId.
     * onSuccess then receives both that row and the raw worker result as quotaStatus. A null
     * result gives EmptyResultException.
     */
    fun createRecord(epgId: Long, callback: ICallbackWithQuotaStatus<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val result = NpvrWorker.createRecord(epgId)
            if (result != null) {
                val dbResult = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(dbResult, result) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    /**
     * The worker reports only true or false, so success carries null.
     */
    fun removeRecord(recordId: Long, callback: ICallback<Void?>) {
        BaseApp.getThreadPoolScheduler().execute {
            if (NpvrWorker.removeRecord(recordId)) {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(null) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    /**
     * Follows the same flow as createRecord, but for the series given by seriesNumber.
     */
    fun createRecordSeries(epgId: Long, seriesNumber: String, callback: ICallbackWithQuotaStatus<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val result = NpvrWorker.createRecordSeries(epgId, seriesNumber)
            if (result != null) {
                val dbResult = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(dbResult, result) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun cancelRecordSeries(epgId: Long, seriesNumber: String, callback: ICallback<RecordedProgramDomain?>) {
        BaseApp.getThreadPoolScheduler().execute {
            // Only seriesNumber is sent to cancel the series; epgId is used afterwards to reload
            // the program's current state.
            if (NpvrWorker.cancelRecordSeries(seriesNumber)) {
                val result = NpvrWorker.getProgramById(BaseApp.getInstance().contentResolver, epgId)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(result) }
            } else {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            }
        }
    }

    fun getNpvrQuotaStatus(callback: ICallback<QuotaStatus>) {
        BaseApp.getThreadPoolScheduler().execute {
            // If the factory or its NPVR DAO is null, onError is called and nothing is loaded.
            val npvrDAO = MetaDataManager.getFactoryDAO()?.npvrdao as? NPVRDAO
            if (npvrDAO == null) {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
                return@execute
            }
            // If no service has this type, the loop below does nothing and the call ends in
            // EmptyResultException.
            val serviceDomain = ServiceDomain.load(BaseApp.getInstance().contentResolver)
                    .filter { serviceDomain -> serviceDomain.service.type == ServiceType.NPVRCHANNELPACKAGE }
            try {
                serviceDomain.forEach { domain ->
                    var result = npvrDAO.quotaStatus()
                    // A service is skipped when the quota list is null or empty.
                    if (domain != null && result != null && result.size > 0) {
                        val serviceId = domain.service.id
                        result.forEach { quotaStatus ->
                            if (serviceId == quotaStatus.serviceId?.toLong()) {
                                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(quotaStatus) }
                                // Leaving the whole pool task after the first match means only one
                                // quota is ever delivered, and the trailing onError is not
                                // reached.
                                return@execute
                            }
                        }
                    }
                }
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
            } catch (e: SdkException) {
                e.printStackTrace()
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(e) }
            }
        }
    }

    /**
     * Runs on the caller's thread. Because the list is cleared first, an SdkException leaves it
     * holding only the matches gathered before the throw.
     */
    fun loadNpvrQuotaStatusList() {
        listNpvrQuotaStatus.clear()

        val npvrDAO = MetaDataManager.getFactoryDAO()?.npvrdao as NPVRDAO
        val serviceDomain = ServiceDomain.load(BaseApp.getInstance().contentResolver)
                .filter { serviceDomain -> serviceDomain.service.type == ServiceType.NPVRCHANNELPACKAGE }
        try {
            serviceDomain.forEach { domain ->
                var result = npvrDAO.quotaStatus()
                if (domain != null && result != null && result.size > 0) {
                    val serviceId = domain.service.id
                    result.forEach { quotaStatus ->
                        if (serviceId == quotaStatus.serviceId?.toLong()) {
                            // Every matching quota for every NPVR service is added, so the list
                            // may hold several entries.
                            listNpvrQuotaStatus.add(quotaStatus)
                        }
                    }
                }
            }
        } catch (e: SdkException) {
            e.printStackTrace()
        }
    }

    fun getRecords(callback: ICallback<List<RecordedProgramDomain>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val result = NpvrWorker.loadRecords()
            if (result != null) {
                // Records are filtered by EPG access level; for example, 3 loaded records with 1
                // blocked gives onSuccess with 2.
                val result = result.filter { npvrDomen ->
                    AccessLevelUtils.isAccessByAccessLevel(BaseApp.getInstance().applicationContext, npvrDomen.npvrRecord.epg.accessLevelId) != AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL}
                // An empty list after filtering is reported as EmptyResultException, not as an
                // empty success.
                if (result.size > 0) {
                    BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(result) }
                    return@execute
                }
            }
            BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
        }
    }

    fun getRecord(epgId: Long, callback: ICallback<RecordedProgramDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            // A missing record and a blocked record both fall through to EmptyResultException.
            NpvrWorker.loadRecordById(epgId)?.let {
                if (AccessLevelUtils.isAccessByAccessLevel(BaseApp.getInstance().applicationContext, it.npvrRecord.epg.accessLevelId) != AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL) {
                    // The record's epg is replaced with a fresh load by epgId; if that load finds
                    // nothing, epg becomes null.
                    it.npvrRecord.epg = ChannelWorker.loadEPGById(BaseApp.getInstance() as Context, epgId)?.epg
                    BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(it) }
                    return@execute
                }
            }
            BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
        }
    }

    interface ICallback<T> {
        fun onSuccess(record: T)
        fun onError(e: Throwable)
    }

    interface ICallbackWithQuotaStatus<T> {
        /**
         * quotaStatus defaults to null. createRecord and createRecordSeries pass their worker
         * result in this slot.
         */
        fun onSuccess(record: T, quotaStatus: Any? = null)
        fun onError(e: Throwable)
    }
}
