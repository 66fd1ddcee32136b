package tv.caldalin.android.lime.mobile.utils

import android.content.Context
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants

class MoneyUtils {

    companion object {

        fun getString(baseContext: Context, cost: Int, type: String? = null, durationSec: Long? = null): String {
            // The currency name is read on each call, so a change in preferences shows on the next
            // call.
            val currencyName = PreferenceUtils.getString("key_app_currency_name", "RUB")

            val appEvariant = BaseBuildConfigConstants.APP_VARIANT

            if (cost > 0) {
                if (type == "tvod" && durationSec != null) {
                    // Example: 5400 s gives hours 1, minutes 30 and seconds 0, so spans becomes 01
                    // and the hours word, then 30 and the minutes word; zero parts are left out,
                    // and a space is added only after an earlier non-empty part.
                    val hours = durationSec / 3600
                    val minutes = (durationSec % 3600) / 60
                    val seconds = (durationSec % 3600) % 60

                    var spans = ""
                    val hour = baseContext.getString(R.string.hours)
                    val min = baseContext.getString(R.string.minutes)
                    val sec = baseContext.getString(R.string.seconds)

                    if (hours > 0) spans += String.format("%02d $hour", hours)
                    if (minutes > 0) spans += String.format((if (hours > 0) " " else "") + "%02d $min", minutes)
                    if (seconds > 0) spans += String.format((if (hours > 0 || minutes > 0) " " else "") + "%02d $sec", seconds)

                    // The price is passed here as a Float, so its shown form depends on the
                    // resource's placeholder, while the branch below fixes two decimals.
                    return baseContext.getString(R.string.movie_buy_for_on_period, (cost.toFloat()/100), currencyName, spans)
                }
                // Example: cost 19950 becomes 199.50 before it is placed into the resource with
                // the currency name.
                return baseContext.getString(R.string.movie_buy_for_rub, String.format("%.2f", cost.toFloat()/100), currencyName)
            } else {
                return baseContext.getString(R.string.btn_buy)
            }
        }

        fun getQuestionBuyString(baseContext: Context, cost: Int, type: String, durationSec: Long?): String {
            val currencyName = PreferenceUtils.getString("key_app_currency_name", "RUB")

            val appEvariant = BaseBuildConfigConstants.APP_VARIANT

            if (cost > 0) {
                // Types other than tvod are phrased as a subscription question.
                if (type == "tvod") {
                    var spans = ""
                    if (durationSec != null) {
                        val hours = durationSec / 3600
                        val minutes = (durationSec % 3600) / 60
                        val seconds = (durationSec % 3600) % 60


                        val hour = baseContext.getString(R.string.hours)
                        val min = baseContext.getString(R.string.minutes)
                        val sec = baseContext.getString(R.string.seconds)

                        if (hours > 0) spans += String.format("%02d $hour", hours)
                        if (minutes > 0) spans += String.format((if (hours > 0) " " else "") + "%02d $min", minutes)
                        if (seconds > 0) spans += String.format((if (hours > 0 || minutes > 0) " " else "") + "%02d $sec", seconds)
                    }
                    // When the duration is null or zero, spans stays empty and the question
                    // without a period is chosen; both strings still receive all three arguments.
                    return baseContext.getString(
                        if (spans != "") R.string.quest_sure_to_buy_for else R.string.quest_sure_to_buy,
                        (cost.toFloat()/100), currencyName, spans
                    )
                } else {
                    return baseContext.getString(R.string.quest_sure_to_subscribe_for, (cost.toFloat()/100), currencyName)
                }
            } else {
                return baseContext.getString(R.string.btn_buy)
            }

        }

        fun getString(baseContext: Context, resTextMoney: Int, cost: Int): String {
            val currencyName = PreferenceUtils.getString("key_app_currency_name", "RUB")

            val appVariant = BaseBuildConfigConstants.APP_VARIANT

            if (cost > 0) {
                // Here cost / 100 is integer division, so 1999 is shown as 19, while the other
                // methods keep the fractional part.
                return String.format(baseContext.getString(resTextMoney), cost / 100, currencyName)
            } else {
                // With no cost, subscribe_for is swapped for the subscribe button label; any other
                // resource is returned as its unformatted text.
                return baseContext.getString(
                    if (resTextMoney == R.string.subscribe_for) R.string.btn_subscribe else resTextMoney
                )
            }
        }

        /**
         * Example: 12345 becomes 123.45.
         */
        fun toString(cost: Long): String {
            return toDouble(cost).toString()
        }

        fun toString(cost: Double): String {
            return toDouble(cost).toString()
        }

        fun toDouble(cost: Double): Double {
            return cost / 100
        }

        fun toDouble(cost: Long): Double {
            return cost.toDouble() / 100
        }
    }

}
