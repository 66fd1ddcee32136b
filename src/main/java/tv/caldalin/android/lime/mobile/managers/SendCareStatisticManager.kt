/*
 * Sends playback, program and authorization statistics through the statistics DAO taken from
 * MetaDataManager, starting a new background thread for each event so callers don't wait. Every
 * sender except sendMetaContentAction first checks EAppVariant.isUseSmartCare for the variant
 * given to the constructor and does nothing if it fails. Events carry a session id, csi, which
 * generateCsi builds and which is created on the first authorization. joinTime holds a value
 * between calls so that a later session start can report it as a separate JOINTIME event. Both
 * fields are read by the spawned threads when they run, not when they are started.
 */
package tv.caldalin.android.lime.mobile.managers

import android.text.TextUtils
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.DAOFactory
import tv.caldalin.android.sdk.sdp.dao.IStatisticsDAO
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.ECareStatisticEvent
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager

class SendCareStatisticManager : ISendCareStatisticManager {

	/**
	 * Pending join time; 0 means nothing is waiting. Session start sends and clears it, and
	 * bufUnderRuns clears it without sending.
	 */
	private var joinTime: Long = 0
	/**
	 * Session id attached to every event; null until generateCsi runs, and getCsi returns an empty
	 * string then.
	 */
	private var csi: String? = null

	constructor(appVariant: EAppVariant) {
		this.appVariant = appVariant
	}

	private val appVariant: EAppVariant

	override fun sendAuthorization(values: ECareStatisticStatus) {
		// A new id is generated only when none exists, so repeated authorizations keep the same
		// session id.
		if (TextUtils.isEmpty(csi)) generateCsi()
		sendAuthStatus(ECareStatisticEvent.AUTH, values.name)
	}

	override fun bitrateChange(values: Long) {
		sendShortStatus(ECareStatisticEvent.BITRATECHANGE, values.toString())
	}

	override fun joinTime(values: Long) {
		joinTime = values
	}

	/**
	 * The value is sent from the string argument rather than the field, so clearing joinTime right
	 * after is harmless and leaves no pending value for session start.
	 */
	override fun joinTimeAndSend(values: Long) {
		joinTime = values
		sendShortStatus(ECareStatisticEvent.JOINTIME, values.toString())
		joinTime = 0
	}

	override fun bufUnderRuns(values: Long) {
		// Drops any pending join time so a later session start won't report it.
		joinTime = 0
		sendShortStatus(ECareStatisticEvent.BUF_UNDERRUNS, values.toString())
	}

	private fun sendShortStatus(jointime: ECareStatisticEvent, timeSeconds: String) {
		if (!EAppVariant.isUseSmartCare(appVariant))
			return

		// The try covers only starting the thread; exceptions from the DAO call are caught inside
		// run.
		try {
			Thread(object : Runnable {

				override fun run() {
					var factoryDAO: DAOFactory?
					factoryDAO = MetaDataManager.getFactoryDAO()
					if (factoryDAO != null) {
						var dao: IStatisticsDAO? = null
						dao = factoryDAO!!.statisticsDAO
						if (dao != null) {
							try { dao.sendEvent(csi, jointime.name, timeSeconds) } catch (ex: Exception) { ex.printStackTrace() }
						}
					}
				}
			}).start()
		} catch (ex: SdkException) {
			ex.printStackTrace()
		}

	}

	private fun sendAuthStatus(KEEPALIVE: ECareStatisticEvent, playing: String) {
		if (!EAppVariant.isUseSmartCare(appVariant))
			return

		// Unlike the other senders, any Throwable here is discarded silently. The app version name
		// goes with the event.
		Thread {
			try {
				var factoryDAO: DAOFactory?
				factoryDAO = MetaDataManager.getFactoryDAO()
				if (factoryDAO != null) {
					var dao: IStatisticsDAO? = null
					dao = factoryDAO!!.statisticsDAO
					if (dao != null) {
						dao.sendAuthEvent(csi, KEEPALIVE.name, playing, BaseBuildConfigConstants.VERSION_NAME)
					}
				}
			} catch (ex: Throwable) {

			}
		}.start()
	}

	override fun keepAlive(status: ECareStatisticStatus) {
		// Uses the five-argument sendStatus overload, which adds no app version and no join-time
		// follow-up.
		sendStatus(ECareStatisticEvent.KEEPALIVE, status,  null, null, null)
	}

	override fun playerStatus(status: ECareStatisticStatus, diff: Int?, time: Long?) {
		// Parameter names shift here: diff becomes sign and time becomes diff in sendPlayerStatus.
		sendPlayerStatus(ECareStatisticEvent.PLAYER_STATUS, status?.name, diff, time)
	}

	private fun sendPlayerStatus(KEEPALIVE: ECareStatisticEvent, playing: String?, sign: Int?, diff: Long?) {
		if (!EAppVariant.isUseSmartCare(appVariant))
			return

		try {
			Thread(object : Runnable {

				override fun run() {
					var factoryDAO: DAOFactory?
					var sign: Int? = sign
					var operation: String? = null

					// Turns the signed value into a direction and a magnitude. For example, 30
					// gives "fwd" and 30, -30 gives "bwd" and 30, and 0 gives "bwd" and 0. A null
					// sign leaves both the operation and the sign null.
					if (sign != null) {
						if (sign!! > 0) {
							operation = "fwd"
						} else {
							operation = "bwd"
							sign = -sign!!
						}
					}

					factoryDAO = MetaDataManager.getFactoryDAO()
					if (factoryDAO != null) {
						var dao: IStatisticsDAO? = null
						dao = factoryDAO!!.statisticsDAO
						if (dao != null) {
							try { dao.sendPlayerStatus(csi, KEEPALIVE.name, playing, diff, operation, sign) } catch (ex: Exception) { ex.printStackTrace() }
						}
					}
				}
			}).start()
		} catch (ex: SdkException) {
			ex.printStackTrace()
		}
	}

	override fun sessionStart(status: ECareStatisticStatus, contentId: Long?, programId: Long?) {
		// Goes to the four-argument overload, which adds the app version and the join-time and DVR
		// follow-ups.
		sendStatus(ECareStatisticEvent.SESSIONSTART, status, contentId, programId)
	}

	override fun changeProgram(channelId: Long, programId: Long) {
		// Sends no status; the channel id goes in the content-id slot.
		sendStatus(ECareStatisticEvent.PROGRAM_CHANGED, null, channelId, programId, null)
	}

	private fun sendStatus(action: ECareStatisticEvent, playing: ECareStatisticStatus?, contentId: Long?, programID: Long?, values: String?) {
		if (!EAppVariant.isUseSmartCare(appVariant))
			return

		try {
			Thread(object : Runnable {

				override fun run() {
					var factoryDAO: DAOFactory?
					factoryDAO = MetaDataManager.getFactoryDAO()
					if (factoryDAO != null) {
						var dao: IStatisticsDAO? = null
						dao = factoryDAO!!.statisticsDAO
						if (dao != null) {
							try { dao.sendEvent(csi, action.name, playing?.name, null, contentId, programID, values, null, null, null, null, null) } catch (ex: Exception) { ex.printStackTrace() }
						}
					}

				}
			}).start()
		} catch (ex: SdkException) {
			ex.printStackTrace()
		}

	}

	private fun sendStatus(action: ECareStatisticEvent, playing: ECareStatisticStatus?, contentID: Long?, programID: Long?) {
		if (!EAppVariant.isUseSmartCare(appVariant))
			return

		try {
			Thread(object : Runnable {

				override fun run() {
					var factoryDAO: DAOFactory?
					factoryDAO = MetaDataManager.getFactoryDAO()
					if (factoryDAO != null) {
						var dao: IStatisticsDAO? = null
						dao = factoryDAO!!.statisticsDAO
						if (dao != null) {
							try { dao.sendEvent(csi, action.name, playing?.name, contentID, programID, BaseBuildConfigConstants.VERSION_NAME) } catch (ex: Exception) { ex.printStackTrace() }
						}
					}

					// On this background thread, after the session start event, a non-zero pending
					// join time is sent as its own JOINTIME event and reset, so it is reported
					// once.
					if (action == ECareStatisticEvent.SESSIONSTART && joinTime != 0L) {
						factoryDAO = MetaDataManager.getFactoryDAO()
						if (factoryDAO != null) {
							var dao: IStatisticsDAO? = null
							dao = factoryDAO!!.statisticsDAO
							if (dao != null) {
								try { dao.sendEvent(csi, ECareStatisticEvent.JOINTIME.name, joinTime.toString()) } catch (ex: Exception) { ex.printStackTrace() }
							}
						}

						joinTime = 0
					}

                    // DVR session starts also send a play player status, which starts yet another
                    // thread.
                    if (action == ECareStatisticEvent.SESSIONSTART) {
                        if (playing == ECareStatisticStatus.DVRS || playing == ECareStatisticStatus.DVRLS)
                            playerStatus(ECareStatisticStatus.play)
                    }
				}
			}).start()
		} catch (ex: SdkException) {
			ex.printStackTrace()
		}

	}

	/**
	 * Builds "uid#type#millis", where a missing factory or provider appends the text "null". The
	 * bytes are then hex-encoded, padding values below 16 with a leading zero. For example, the
	 * bytes of "a#1" become "612331".
	 */
	override fun generateCsi() {
		val factoryMeta = MetaDataManager.getFactoryDAO()
		var uid: String? = null
		if (factoryMeta != null) {
			uid = factoryMeta!!.metadataProvider?.uid

		}

		var type: String? = null
		val factoryDAO = MetaDataManager.getFactoryDAO()
		if (factoryDAO != null) {
			type = factoryDAO!!.metadataProvider?.deviceType
		}

		val csi = StringBuilder()
		csi.append(uid).append("#").append(type).append("#").append(System.currentTimeMillis())
		val bytes = csi.toString().toByteArray()
		val sb = StringBuffer()
		for (b in bytes) {
			if (b >= 16)
				sb.append(Integer.toHexString(b.toInt()))
			else {
				sb.append("0").append(Integer.toHexString(b.toInt()))
			}
		}

		// Replaces the session id for all later events, including events from already started
		// threads that haven't read it yet.
		this.csi = sb.toString()
	}

	override fun getCsi(): String {
		return csi ?: ""
	}


	/**
	 * Not gated by isUseSmartCare, so this is sent for every app variant.
	 */
	override fun sendMetaContentAction( profileId: Long, actionType: String, assetId: Int) {
		try {
			Thread(object : Runnable
			{
				override fun run()
				{
					var factoryDAO: DAOFactory?
					factoryDAO = MetaDataManager.getFactoryDAO()
					if (factoryDAO != null)
					{
						var dao: IStatisticsDAO? = null
						dao = factoryDAO!!.statisticsDAO
						if (dao != null)
						{
							try { dao.sendMetaContentAction(profileId, actionType, assetId) } catch (ex: Exception) { ex.printStackTrace() }
						}
					}
				}
			}).start()

		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}
}
