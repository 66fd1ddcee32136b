/*
 * Shows the languages available for the app variant as a single-choice list and stores the tapped
 * language as the audio-track preference. After the activity is created, initViews builds
 * LangsAdapter from the variant's languages, with the row of the configured language as the
 * starting selection. Each row holder draws a filled or transparent ball depending on the
 * adapter's current position. A tap moves that position, redraws the list and writes the language
 * name under two preference keys.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.ELangs
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.ConfigManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

abstract class BaseSettingsAudioTrackFragment(iFrame: IFrame) : BaseListFragment<Int>(iFrame) {

    /**
     * Filled in initViews. onItemClick indexes it with the tapped row, so it must hold the same
     * array, in the same order, that the adapter shows.
     */
    private lateinit var languages: Array<ELangs>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.settings_act_audio_track
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(mResIdLayout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        languages = ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT)
        val audioTrackLanguage = ConfigManager.inst.audioTrackLanguage()

        // The starting selection is the index that IEnumUtils.positionOfIgnoreCase returns for the
        // configured audio-track language within this array.
        listAdapter = LangsAdapter(mContext, languages,
                IEnumUtils.positionOfIgnoreCase(languages, audioTrackLanguage))
    }

    private inner class LangsAdapter(context: Context, languages: Array<ELangs>,
                                     selectedPos: Int) : BaseArrayAdapter<ELangs>(context,
                                    R.layout.list_item_lang, languages) {

        /**
         * Row index drawn as selected. setSelected changes it, and notifyDataSetChanged makes
         * every visible row rebind and redraw its ball.
         */
        private var currentPosition = selectedPos

        fun setSelected(selectedPos: Int) {
            currentPosition = selectedPos
            notifyDataSetChanged()
        }

        /**
         * Recycles rows through the view tag. A new row inflates the audio-track item layout and
         * stores its LangHolder in the tag, while a reused row takes that holder back; either way
         * the holder is rebound to the position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val view: View
            val holder: LangHolder

            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item_audio_track, parent, false) as View
                holder = LangHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as LangHolder
            }

            holder.bind(position)
            return view
        }

        private inner class LangHolder(itemView: View) : AdapterView.OnItemClickListener {

            private var tvLangName: TextView
            private var ivBall: ImageView

            init {
                tvLangName = itemView.findViewById<View>(R.id.tvLangName) as TextView
                ivBall = itemView.findViewById<View>(R.id.ivBall) as ImageView

                // Each new holder registers itself as the item click listener and replaces the
                // previous one. onItemClick works only from its position argument, so which holder
                // receives the click makes no difference.
                setOnItemClickListener(this)
            }

            fun bind(position: Int) {
                val langs = getItem(position)
                tvLangName.setText(langs!!.strResId)
                tvLangName.contentDescription = langs.name
                updateToolBar()

                // Example: with currentPosition 2, row 2 gets the gray ball and every other row
                // gets the transparent one.
                val resId = if (position == currentPosition)
                    R.drawable.bg_ball_gray
                else
                    R.drawable.bg_ball_transparent

                ivBall.setImageResource(resId)
            }

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                     id: Long) {
                (listAdapter as LangsAdapter).setSelected(position)

                val newLang = languages[position]
                val appAudioTrack = PreferenceUtils.getString("key_app_audio_track", "")
                val userAudioTrack = PreferenceUtils.getString("key_user_app_audio_track", "")

                // Missing keys read as the empty default. Each key is rewritten only when its
                // stored value differs from the tapped language's name.
                if (newLang.name != appAudioTrack) {
                    PreferenceUtils.putString("key_app_audio_track", newLang.name)
                }

                if (newLang.name != userAudioTrack) {
                    PreferenceUtils.putString("key_user_app_audio_track", newLang.name)
                }
            }

        }
    }
}
