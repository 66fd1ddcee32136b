/*
 * Supplies the SDK's IMetadataProvider with the server address, format, device identity, locale
 * and app version, mostly read from PreferenceUtils, and drives device authorization through a
 * DAOFactory. One instance is held in the companion: the init block registers each new object
 * there, and initInst or getInst create it lazily, with getInst falling back to the application
 * context. Most mutable state lives in the companion, so each construction overwrites it, and
 * resetDataManager rebuilds it from the current preferences. This state includes the backend URL,
 * service account, DAO factory and locale. Authorization stores its result in serviceAccount,
 * which initServerDateTime and isMultiroom read afterwards.
 */
package tv.caldalin.android.lime.mobile.content

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.util.Date
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.app.Constants
import tv.caldalin.android.lime.mobile.utils.DateInApp
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.IMetadataProvider
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO
import tv.caldalin.android.sdk.sdp.dao.DAOFactory
import tv.caldalin.android.sdk.sdp.objects.BasicResponse
import tv.caldalin.android.sdk.sdp.objects.Language
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount

class MetaDataManager private constructor() : IMetadataProvider {
    private lateinit var mContext: Context

    /**
     * Server time captured by initServerDateTime, paired with deviceAuthorizationDate taken at the
     * same moment from the device clock. Both hold the construction time until then.
     */
    var serverAuthorizationDate: Date = Date()
    var deviceAuthorizationDate: Date = Date()

    init {
        mInstance = this
    }

    /**
     * The backend URL is read first because imageURL is derived from it, so a stored URL X gives
     * an imageURL of X/api/v1/. The DAO factory is built only when isMD5 is set; otherwise
     * factoryDAO keeps its earlier value, which is null on first creation.
     */
    private constructor(context: Context) : this() {
        mContext = context
        backendURL = PreferenceUtils.getString(PreferenceUtils.KEY_SERVER_URL, BaseBuildConfigConstants.DEFAULT_SERVER_URL)
        if (isMD5) {
            factoryDAO = DAOFactory(this, context)
        }
        imageURL = "$backendURL/api/v1/"
        minutesToUpdate = PreferenceUtils.getInt("key_minutes_to_update", Constants.MINUTES_TO_UPDATE)
        maxSecondsDesync = PreferenceUtils.getLong("key_desync_time_value", Constants.MAX_SECONDS_DESYNC.toLong())
    }

    override fun getServicePath(): String {
        return "/api/v1/"
    }

    override fun getServerAddress(): String {
        return backendURL
    }

    val serverUrl: String
        get() = backendURL

    override fun getFormat(): String {
        // Any stored protocol other than "json", compared without case, selects "ncdxml": "JSON"
        // gives "json", while "xml" gives "ncdxml".
        return if ("json".equals(PreferenceUtils.getString("key_server_protocol_json_xml", "json"), ignoreCase = true)) "json" else "ncdxml"
    }

    override fun getAppVersion(): String {
        val name = BaseBuildConfigConstants.VERSION_NAME
        val code = BaseBuildConfigConstants.VERSION_CODE
        // Names longer than 30 characters are cut to their first 30 before the code is appended;
        // for example, name "2.1.0" with code 45 gives "2.1.0(45)".
        return "${(if (name.length > 30) name.substring(0, 30) else name)}($code)"
    }

    override fun getDeviceType(): String {
        // Remote users report the factory's REMOTE type only when a factory exists; otherwise the
        // stored type applies, defaulting to "ANDROID".
        if (PreferenceUtils.getBoolean("key_remote_user", false)) {
            val dao = factoryDAO
            if (dao != null) {
                return dao.REMOTE
            }
        }
        return PreferenceUtils.getString(PreferenceUtils.KEY_SERVER_DEVICE_TYPE, "ANDROID")
    }

    override fun getUID(): String {
        // A stored UID wins over the hardware id, but getDeviceId still runs on every call because
        // it is the default argument.
        return PreferenceUtils.getString(PreferenceUtils.KEY_SERVER_DEVICE_UID, getDeviceId(mContext))
    }

    override fun authorizeLogic(dontLoginIfAuthorized: Boolean): Boolean = Companion.authorizeLogic(dontLoginIfAuthorized)

    override fun getSkipNetworkConfigOnError(): Boolean {
        return PreferenceUtils.getBoolean("key_server_need_auth", true)
    }

    override fun getLanguage(): Language {
        return Language(strLocale)
    }

    override fun getServiceEndpoint(): String {
        // With isMD5 set, the endpoint is the backend URL plus the service path; otherwise it is
        // the bare backend URL.
        return if (isMD5) "$backendURL/api/v1/" else backendURL
    }

    override fun initLocale(): String {
        return strLocale
    }

    /**
     * Acts only when an authorization DAO exists and reports authorized. The app clock is set from
     * the account's unixtime, or from device time when no account is loaded. The two authorization
     * dates are recorded only when an account exists.
     */
    fun initServerDateTime() {
        if (isMD5 && factoryDAO != null && factoryDAO!!.getAuthorizationDAO() != null) {
            val authDao: AuthorizationDAO = factoryDAO!!.getAuthorizationDAO() as AuthorizationDAO
            if (!authDao.isAuthorized) {
                return
            }
            DateInApp.getInst().setServerDataTime(Date(serviceAccount?.getUnixtime() ?: System.currentTimeMillis()))
            if (serviceAccount != null) {
                getInst().serverAuthorizationDate = Date(serviceAccount?.getUnixtime() ?: System.currentTimeMillis())
                getInst().deviceAuthorizationDate = Date()
            }
        }
    }

    companion object {
        /**
         * Written by every authorize and authorizeOtt attempt, so it becomes null after a failed
         * one.
         */
        var serviceAccount: ServiceAccount? = null

        var imageURL = ""
        var backendURL = ""
        private var mInstance: MetaDataManager? = null
        var strLocale: String = BaseBuildConfigConstants.DEFAULT_LANG
        var isPassEntered = false

        var maxSecondsDesync: Long = 0
        var isMD5 = true
        var factoryDAO: DAOFactory? = null
        var minutesToUpdate = 0
        var basicResponse: BasicResponse? = null

        /**
         * False whenever isMD5 is off or no account is loaded.
         */
        val isMultiroom: Boolean
            get() = if (isMD5) serviceAccount?.multiroom ?: false else false


        @get:JvmName("instance")
        val inst: MetaDataManager
            get() = getInst()

        @JvmName("factoryDAOOrNull")
        fun getFactoryDAO(): DAOFactory? = factoryDAO

        @JvmName("serviceAccountOrNull")
        fun getServiceAccount(): ServiceAccount? = serviceAccount

        @JvmName("backendUrlValue")
        fun getBackendURL(): String = backendURL

        @JvmName("passEnteredValue")
        fun setPassEntered(entered: Boolean) {
            isPassEntered = entered
        }

        /**
         * Creates the instance only once; later calls return it and ignore the context they pass.
         */
        fun initInst(context: Context): MetaDataManager {
            if (mInstance == null)
                mInstance = MetaDataManager(context)
            return mInstance!!
        }

        fun getInst(): MetaDataManager {
            if (mInstance == null) {
                mInstance = MetaDataManager(BaseApp.getInstance())
            }
            return mInstance!!
        }

        /**
         * Clearing the instance makes getInst rebuild it with the application context. This
         * re-reads the backend URL, DAO factory, update minutes and desync limit from preferences.
         */
        fun resetDataManager() {
            mInstance = null
            getInst()
        }

        fun setLanguage(lang: String) {
            strLocale = lang
        }

        // Falls back to the telephony device id when the Android id is the literal "android"
        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String {
            var deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if ("android".equals(deviceId, ignoreCase = true)) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                deviceId = telephonyManager.deviceId
            }
            return deviceId
        }

        @Throws(SdkException::class)
        fun authorizeLogicWithToken(token: String): ServiceAccount? {
            return tryAuthorizeWithToken(token)
        }

        @Throws(SdkException::class)
        private fun tryAuthorizeWithToken(token: String?): ServiceAccount? {
            // Returns null without contacting the DAO when the UID is empty or no authorization
            // DAO is available.
            return if (!TextUtils.isEmpty(getInst().getUID()) && factoryDAO != null && factoryDAO!!.getAuthorizationDAO() != null) factoryDAO!!.getAuthorizationDAO()
                    .authorizeWithToken(token)
            else null
        }

        @Throws(SdkException::class)
        fun authorizeLogic(dontLoginIfAuthorized: Boolean): Boolean {
            // IS_OTT_AUTH picks the OTT path, which differs from the plain path only in sending
            // the UID in upper case.
            return if (BaseBuildConfigConstants.IS_OTT_AUTH) authorizeOtt(dontLoginIfAuthorized) else authorize(dontLoginIfAuthorized)
        }

        @Throws(SdkException::class)
        private fun authorize(dontLoginIfAuthorized: Boolean): Boolean {
            val dao: AuthorizationDAO = (if (factoryDAO == null) null else factoryDAO!!.getAuthorizationDAO()) as AuthorizationDAO

            // When dontLoginIfAuthorized is set and the DAO is already authorized, the call
            // returns true and leaves serviceAccount untouched. Otherwise a fresh attempt replaces
            // serviceAccount.
            return if (dontLoginIfAuthorized) dao.isAuthorized || authorize() else authorize()
        }

        @Throws(SdkException::class)
        private fun authorize(): Boolean {
            // The result is stored even when it is null, so a failed attempt clears any earlier
            // account.
            serviceAccount = tryAuthorize()
            return serviceAccount != null
        }

        @Throws(SdkException::class)
        private fun tryAuthorize(): ServiceAccount? {
            val uid = getInst().getUID()
            val isDemoUser = PreferenceUtils.getBoolean("key_demo_user", false)
            return if (!TextUtils.isEmpty(uid) && factoryDAO != null && factoryDAO!!.getAuthorizationDAO() != null)
                factoryDAO!!.getAuthorizationDAO().authorize(uid, isDemoUser)
            else null
        }

        @Throws(SdkException::class)
        private fun authorizeOtt(dontLoginIfAuthorized: Boolean): Boolean {
            val dao: AuthorizationDAO = (if (factoryDAO == null) null else factoryDAO!!.getAuthorizationDAO()) as AuthorizationDAO
            return if (dontLoginIfAuthorized) dao.isAuthorized || authorizeOtt() else authorizeOtt()
        }

        @Throws(SdkException::class)
        private fun authorizeOtt(): Boolean {
            serviceAccount = tryAuthorizeOttMD5()
            return serviceAccount != null
        }

        @Throws(SdkException::class)
        private fun tryAuthorizeOttMD5(): ServiceAccount? {
            val uid = getInst().getUID()
            val isDemoUser = PreferenceUtils.getBoolean("key_demo_user", false)
            return if (!TextUtils.isEmpty(uid) && factoryDAO != null && factoryDAO!!.getAuthorizationDAO() != null)
                // For example, UID "ab12" is sent as "AB12".
                factoryDAO!!.getAuthorizationDAO().authorize(uid.toUpperCase(), isDemoUser)
            else
                null
        }

        @Throws(SdkException::class)
        fun linkToGroup(uid: String, mLogin: String, mPassword: String, bind: Boolean) {
            if (isMD5)
                // With isMD5 off, basicResponse keeps its old value; with no factory or multi-room
                // DAO it becomes null. The multiroom preference flag is set whenever no exception
                // is thrown.
                basicResponse = factoryDAO?.multiRoomDAO?.linkToAccount(mLogin, mPassword)
            PreferenceUtils.putBoolean("key_mutiroom", true)
        }

        @Throws(SdkException::class)
        fun linkToGroupByEmail(uid: String, mLogin: String, mPassword: String) {
            if (isMD5)
                // Behaves the same as linkToGroup, including setting the multiroom flag.
                basicResponse = factoryDAO?.multiRoomDAO?.linkToAccount(mLogin, mPassword)
            PreferenceUtils.putBoolean("key_mutiroom", true)
        }

        val isOssUser: Boolean
            get() = (factoryDAO?.getAuthorizationDAO() as AuthorizationDAO).isDemoUser

        fun isAccessToChangeOrientation(context: Context): Boolean {
            // True only when the system auto-rotate setting equals 1; a missing setting counts as
            // 0.
            val value = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
            return value == 1
        }
    }

    val supportSingleCatalog: Boolean
        get() = PreferenceUtils.getBoolean("key_server_support_single_catalog", true)

    val visiblePlayerControls: Boolean
        get() = PreferenceUtils.getBoolean("key_server_visible_player_controls", true)
}
