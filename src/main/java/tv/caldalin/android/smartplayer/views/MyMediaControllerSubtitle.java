/*
 * Drives the media controller's subtitle button and overlay. A click on the button uses its
 * activated state to choose: when activated it hides subtitles, otherwise showSubtitles opens a
 * single-choice dialog of the tracks the player reports. Picking a track goes through setSubtitle,
 * which activates the button, shows the overlay and registers a TextOutput whose cues are passed
 * to the subtitles view. The ISO code at the same index is saved through the player listener.
 * updateSubtitles() keeps the button and overlay in step with the available tracks and can pick a
 * default track by language. Each constructor attaches the click listener after the parent
 * constructor has run.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.smlexoplayer.Player;

public abstract class MyMediaControllerSubtitle extends MyMediaControllerContent {
	View.OnClickListener subtitleClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view.isActivated()) {
				hideSubtitles();
			} else {
				showSubtitles();
			}
		}
	};

	/**
	 * Called from the TextOutput registered in setSubtitle with each new list of cues.
	 */
	public void updateSubtitles(List<Cue> cues) {
		subtitles.setCues(cues);
	}

	public void showSubtitles() {
		// Does nothing until the player is prepared, so no dialog opens while the tracks are still
		// unknown.
		if (controlSmartPlayerListener.isPrepared()) {
			final String[] subtitlesList = controlSmartPlayerListener.getAvailableSubtitles();
			final String[] subtitlesListIso = controlSmartPlayerListener.getAvailableSubtitlesIso();

			if (subtitlesList == null || subtitlesList.length == 0) {
				Toast.makeText(context, R.string.subtitles_no_available, Toast.LENGTH_SHORT).show();

				return;
			}

			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, subtitlesList);

			final AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setTitle(R.string.subtitle_select);

			// The current track index both preselects the dialog entry and scrolls the list to it.
			int subtitle = controlSmartPlayerListener.getSelectedSubtitleTrack();

			adb.setSingleChoiceItems(listAdapter, subtitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setSubtitle(item);

					// The ISO array is read with the same index as the display names, so the two
					// arrays are expected to line up entry for entry.
					String subtitleIso = subtitlesListIso[item];

					playerListener.saveSelectedSubtitles(subtitleIso);

					dialog.dismiss();
				}
			});

			AlertDialog alert = adb.create();

			alert.getListView().setSelection(subtitle);

			playerListener.showAlertDialog(getContext(), alert);
		}
	}

	private void setSubtitle(int subtitle) {
		subtitlesBtn.setActivated(true);
		subtitles.setVisibility(View.VISIBLE);

		controlSmartPlayerListener.setSubtitle(subtitle, new Player.TextOutput() {

			@Override
			public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {
				updateSubtitles(cues);
			}

		});
	}

	public void hideSubtitles() {
		// Track -1 turns subtitles off, and the empty TextOutput ignores any cues delivered to it.
		controlSmartPlayerListener.setSubtitle(-1, new Player.TextOutput() {

			@Override
			public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {

			}

		});

		subtitlesBtn.setActivated(false);
		subtitles.setVisibility(View.GONE);

		playerListener.deleteSelectedSubtitles();

		if (controlSmartPlayerListener != null) {
			// updateSubtitles() only looks up a default language while showDefaultSubtitles() is
			// true. This flag is set to false here after the user hides subtitles.
			controlSmartPlayerListener.setShowDefaultSubtitles(false);
		}
	}

	public void updateSubtitles() {
		if ((subtitles != null) && (subtitlesBtn != null) && (controlSmartPlayerListener != null)) {
			String[] availableSubtitles = controlSmartPlayerListener.getAvailableSubtitles();

			if (availableSubtitles.length > 0) {
				subtitlesBtn.setVisibility(View.VISIBLE);

				int selectedSubtitle = controlSmartPlayerListener.getSelectedSubtitleTrack();

				// With no track selected, the default language is matched against the ISO codes.
				// For example, lang "en" with codes {"de","en"} selects index 1, and no match
				// leaves -1.
				if (selectedSubtitle < 0 && controlSmartPlayerListener.showDefaultSubtitles() && playerListener != null && playerListener.isSubtitlesVisible()) {
					String lang = playerListener.getDefaultSubtitlesLanguage();
					if (!TextUtils.isEmpty(lang)) {
						String[] availableSubtitlesIso = controlSmartPlayerListener.getAvailableSubtitlesIso();
						for (int i = 0; i < availableSubtitlesIso.length; i++) {
							if (lang.equals(availableSubtitlesIso[i])) {
								selectedSubtitle = i;
								break;
							}
						}
					}
				}

				if (selectedSubtitle >= 0) {
					subtitlesBtn.setActivated(true);
					subtitles.setVisibility(View.VISIBLE);

					// The track is only applied when showSubtitlesIfNeeded is set. Otherwise just
					// the button and overlay show the selection.
					if (showSubtitlesIfNeeded) {
						setSubtitle(selectedSubtitle);
					}
				} else {
					subtitlesBtn.setActivated(false);
					subtitles.setVisibility(View.GONE);
				}
			} else {
				subtitlesBtn.setVisibility(View.GONE);
				subtitles.setVisibility(View.GONE);
			}
		}
	}

	public MyMediaControllerSubtitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		subtitlesBtn.setOnClickListener(subtitleClickListener);
	}

	public MyMediaControllerSubtitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		subtitlesBtn.setOnClickListener(subtitleClickListener);
	}

	/**
	 * This constructor sets the click listener on the subtitle button, like the other two.
	 */
	public MyMediaControllerSubtitle(Context context) {
		super(context);
		subtitlesBtn.setOnClickListener(subtitleClickListener);
	}
}
