/*
 * Shows a two-tab filter panel for serials: a genre list filled by a loader, and a parameters tab
 * with three rating range bars plus country and year toggle buttons. Every change to a bar or
 * button rebuilds a FilterValue from the current fields and passes it to the listener set through
 * setOnChangeFilterListener, and the reset button passes null instead. The seek bars are created
 * in code and added to their layout slots, so initFilterSeeks must run after ButterKnife has bound
 * the views in onCreateView. A broadcast receiver, registered from onResume to onPause, switches
 * the panel back to the genre tab when movie loading finishes.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.SerialGenresLoader;
import tv.caldalin.android.lime.mobile.model.SerialGenreItem;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.views.DiscreteRangeSeekBar;
import tv.caldalin.android.lime.mobile.views.RangeSeekBar;

public abstract class BaseSerialsFilterFragment extends BaseListLoaderFragment<List<SerialGenreItem>>
		implements AdapterView.OnItemClickListener {

	/**
	 * One listener per rating bar; each is replaced whenever its bar is rebuilt and is nulled in
	 * clearData.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarKinopoiskChangeListener;
	private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarImdbChangeListener;
	private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarItunesChangeListener;

	// вью для фрагмента фильтров
	@BindView(R.id.btnFilterGenre) TextView btnFilterGenre;
	@BindView(R.id.btnFilterParams) TextView btnFilterParams;

	@BindView(R.id.blockGenres) ViewGroup blockGenres;
	@BindView(R.id.blockFilters) ViewGroup blockFilters;

	@BindView(R.id.btnFilterCountryUsa) Button btnFilterCountryUsa;
	@BindView(R.id.btnFilterCountryRussia) Button btnFilterCountryRassia;
	@BindView(R.id.btnFilterCountryOthers) Button btnFilterCountryOthers;

	@BindView(R.id.btnFilterDate2010) Button btnFilterDate2010;
	@BindView(R.id.btnFilterDate2000) Button btnFilterDate2000;
	@BindView(R.id.btnFilterDate90) Button btnFilterDate90;
	@BindView(R.id.btnFilterDate80) Button btnFilterDate80;
	@BindView(R.id.btnFilterDate70) Button btnFilterDate70;
	@BindView(R.id.btnFilterDateNew) Button btnFilterDateNew;

	@BindView(R.id.tvKinopoiskFilterValue) TextView tvKinopoiskFilterValue;
	@BindView(R.id.tvImdbFilterValue) TextView tvImdbFilterValue;
	@BindView(R.id.tvItunesFilterValue) TextView tvItunesFilterValue;

	@BindView(R.id.seekKinopoiskLayer) ViewGroup seekKinopoiskLayer;
	@BindView(R.id.seekImdbLayer) ViewGroup seekImdbLayer;
	@BindView(R.id.seekItunesLayer) ViewGroup seekItunesLayer;

	@BindView(R.id.seekKinopoiskDividersLayer) ViewGroup seekKinopoiskDividersLayer;
	@BindView(R.id.seekImdbDividersLayer) ViewGroup seekImdbDividersLayer;
	@BindView(R.id.seekItunesDividersLayer) ViewGroup seekItunesDividersLayer;

	/**
	 * Each rating field holds a {min, max} pair that matches its bar; the initializers set them to
	 * the bar's full range.
	 */
	private int[] curKinopoiskRate;
	private int[] curIdbmRate;
	private int[] curITunesRate;
	/**
	 * Stay null while no button in the group is selected; otherwise they hold the strings built by
	 * getCountriesFilter and getYearsFilter.
	 */
	private String[] curCountries;
	private String[] curYears;

	private Unbinder unbinder;
	/**
	 * Used by every filter change with no null check, so it has to be set before the user can
	 * touch the panel; clearData drops it when the view is destroyed.
	 */
	private IChangeFilterListener mChangeFilterListener;

	public BaseSerialsFilterFragment(IFrame frame) {
		super(frame);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mResIdTitle = R.string.btn_movies_genre;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the unregister in onPause, so the receiver is only registered while the
		// fragment is resumed.
		mContext.registerReceiver(mLoaderCompleteReceiver, new IntentFilter(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binding here fills the @BindView fields that initViews and the click handlers rely on;
		// the Unbinder is released in onDestroyView.
		View rootView = inflater.inflate(mResIdLayout, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the bars and their labels are built first, then the genre tab is shown,
		// then the genre loader is restarted under this fragment's loader id.
		initViews();
		onClickTabBtn(btnFilterGenre);
		mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
	}

	private void initViews() {
		initFilterSeeks();
		updateFilterSeekValues();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The receiver is nulled in onDestroy; the null check guards a pause that comes after that.
		if (mLoaderCompleteReceiver != null)
			mContext.unregisterReceiver(mLoaderCompleteReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unbinder.unbind();

		// Destroys the loader and drops the listeners so that nothing left from this view calls
		// into the fragment after the unbind.
		clearData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLoaderCompleteReceiver = null;
	}

	private void clearData() {
		mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
		mChangeFilterListener = null;

		// bars listeners
		seekBarKinopoiskChangeListener = null;
		seekBarImdbChangeListener = null;
		seekBarItunesChangeListener = null;
	}

	@Override
	public Loader<List<SerialGenreItem>> onCreateLoader(int id, Bundle args) {
		return new SerialGenresLoader(mContext);
	}

	@OnClick(R.id.btnFilterReset)
	public void onClickResetBtn(View v) {
		// сбрасываем кнопки основной таб панели
		resetGenresViews();

		// сбрасываем панель фильтров
		resetFiltersViews();

		// сбрасываем текущие значения
		resetCurFiltersValues();

		// Null tells the listener that no filter is active, unlike the FilterValue built in the
		// other handlers.
		mChangeFilterListener.onChangeFilter(null);
	}

	@OnClick({R.id.btnFilterDateNew, R.id.btnFilterDate2010, R.id.btnFilterDate2000, R.id.btnFilterDate90, R.id.btnFilterDate80, R.id.btnFilterDate70})
	public void onClickFilterYearBtn(View v) {
		// Toggles only the tapped button, then rebuilds the year list from the state of all six
		// buttons, so selections add up and are not exclusive.
		v.setSelected(!v.isSelected());

		curYears = getYearsFilter(btnFilterDateNew.isSelected(), btnFilterDate2010.isSelected(), btnFilterDate2000.isSelected(), btnFilterDate90.isSelected(), btnFilterDate80.isSelected(), btnFilterDate70.isSelected());

		// добавляем фильтр
		mChangeFilterListener.onChangeFilter(new FilterValue(curKinopoiskRate, curIdbmRate, curITunesRate, curCountries, curYears));
	}

	@OnClick({R.id.btnFilterCountryUsa, R.id.btnFilterCountryRussia, R.id.btnFilterCountryOthers})
	public void onClickFilterCountryBtn(View v) {
		// "Others" is exclusive with the named countries. For example, with USA selected, tapping
		// Others clears USA and Russia and selects Others; tapping USA afterwards clears Others
		// again.
		boolean select = !v.isSelected();
		if (btnFilterCountryOthers.getId() == v.getId()) {
			btnFilterCountryUsa.setSelected(false);
			btnFilterCountryRassia.setSelected(false);
		}
		else
			btnFilterCountryOthers.setSelected(false);

		v.setSelected(select);
		// The second argument is always false, so getCountriesFilter never adds anything for that
		// flag.
		curCountries = getCountriesFilter(btnFilterCountryUsa.isSelected(), false, btnFilterCountryRassia.isSelected(), btnFilterCountryOthers.isSelected());

		// добавляем фильтр
		mChangeFilterListener.onChangeFilter(new FilterValue(curKinopoiskRate, curIdbmRate, curITunesRate, curCountries, curYears));
	}

	@OnClick({R.id.btnFilterGenre, R.id.btnFilterParams})
	public void onClickTabBtn(View v) {
		switch (v.getId()) {
			case R.id.btnFilterGenre:
				updateTabPanel(true, false);
				break;
			case R.id.btnFilterParams:
				updateTabPanel(false, true);
				break;
		}
	}

	/**
	 * Restores the full ranges used by the bar initializers; countries and years go back to null.
	 */
	private void resetCurFiltersValues() {
		curKinopoiskRate = new int[]{1, 10};
		curIdbmRate = new int[]{1, 10};
		curITunesRate = new int[]{1, 5};
		curCountries = null;
		curYears = null;
	}

	/**
	 * Imitates a tap on the first row (position 0, id 0), so whatever the item-click handler does
	 * for that row becomes the reset genre state; the instanceof check also fails when the list
	 * view is null.
	 */
	public void resetGenresViews() {
		// сбрасываем жанры
		if (getListView() instanceof AdapterView)
			onItemClick(getListView(), getListView(), 0, 0);
	}

	private void resetFiltersViews() {
		// для годов
		btnFilterDateNew.setSelected(false);
		btnFilterDate2010.setSelected(false);
		btnFilterDate2000.setSelected(false);
		btnFilterDate90.setSelected(false);
		btnFilterDate80.setSelected(false);
		btnFilterDate70.setSelected(false);

		// для стран
		btnFilterCountryRassia.setSelected(false);
		btnFilterCountryUsa.setSelected(false);
		btnFilterCountryOthers.setSelected(false);

		// для сиков
		seekKinopoiskLayer.removeAllViews();
		seekImdbLayer.removeAllViews();
		seekItunesLayer.removeAllViews();

		initFilterSeeks();
		updateFilterSeekValues();
	}

	private void initKinopoiskSeekBar() {
		// Keep this pair in step with the min and max given to the bar below.
		curKinopoiskRate = new int[]{1, 10};

		// добавляем нужный seek бар
		DiscreteRangeSeekBar mSeekBar = new DiscreteRangeSeekBar<Integer>(1, 10, 1, 1, mContext);
		mSeekBar.setSelectedMinValue(1);
		mSeekBar.setSelectedMaxValue(10);
		// With notify-while-dragging on, the listener fires on every step of a drag, so the filter
		// listener can get many updates in one gesture.
		mSeekBar.setNotifyWhileDragging(true);

		// ставим обработчик
		seekBarKinopoiskChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

				// Skips updates that arrive when the fragment is not attached, because getString
				// and the bound views need an attached fragment.
				if (getActivity() != null && isAdded()) {
					// обновляем маркеры под дивайдерами
					updateSeekBarDeterminatorsLayer(seekKinopoiskDividersLayer, minValue, maxValue);

					// обновляем значение фильтра
					updateFilterValueTextView(tvKinopoiskFilterValue, minValue, maxValue);

					// запоминаем переменные
					curKinopoiskRate = new int[]{minValue, maxValue};

					// добавляем фильтр
					mChangeFilterListener.onChangeFilter(new FilterValue(curKinopoiskRate, curIdbmRate, curITunesRate, curCountries, curYears));
				}
			}

			@Override
			public void onMinRangeChanged(float minTime) {

			}

			@Override
			public void onMaxRangeChanged(float maxTime) {

			}
		};

		mSeekBar.setOnRangeSeekBarChangeListener(seekBarKinopoiskChangeListener);

		// добавляем вью seek бара в указанный слой
		seekKinopoiskLayer.addView(mSeekBar);
	}

	/**
	 * Only the three rating labels are handled; each picks its format string by view id and fills
	 * in min and max, for example min 3 and max 7 with the Kinopoisk format.
	 */
	private void updateFilterValueTextView(TextView tv, int min, int max) {
		String textRate = null;
		switch (tv.getId()) {
			case R.id.tvKinopoiskFilterValue:
				textRate = getString(R.string.btn_movies_filters_ratings_kinopoisk);
				break;
			case R.id.tvImdbFilterValue:
				textRate = getString(R.string.btn_movies_filters_ratings_imdb);
				break;
			case R.id.tvItunesFilterValue:
				textRate = getString(R.string.btn_movies_filters_ratings_itunes);
				break;
		}

		tv.setText(String.format(textRate, min, max));
	}

	private void initIBDMSeekBar() {
		// добавляем нужный seek бар
		curIdbmRate = new int[]{1, 10};

		DiscreteRangeSeekBar mSeekBar = new DiscreteRangeSeekBar<Integer>(1, 10, 1, 1, mContext);
		mSeekBar.setSelectedMinValue(1);
		mSeekBar.setSelectedMaxValue(10);
		mSeekBar.setNotifyWhileDragging(true);

		// ставим обработчик
		seekBarImdbChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

				if (getActivity() != null && isAdded()) {
					// обновляем маркеры под дивайдерами
					updateSeekBarDeterminatorsLayer(seekImdbDividersLayer, minValue, maxValue);

					// обновляем значение фильтра
					updateFilterValueTextView(tvImdbFilterValue, minValue, maxValue);

					// запоминаем переменные
					curIdbmRate = new int[]{minValue, maxValue};

					// добавляем фильтр
					mChangeFilterListener.onChangeFilter(new FilterValue(curKinopoiskRate, curIdbmRate, curITunesRate, curCountries, curYears));
				}
			}

			@Override
			public void onMinRangeChanged(float minTime) {

			}

			@Override
			public void onMaxRangeChanged(float maxTime) {

			}
		};

		mSeekBar.setOnRangeSeekBarChangeListener(seekBarImdbChangeListener);

		// добавляем вью seek бара в указанный слой
		seekImdbLayer.addView(mSeekBar);
	}

	/**
	 * Recolours the marker under each step of a bar; each child of the group must be a ViewGroup
	 * whose first child is an ImageView.
	 */
	private void updateSeekBarDeterminatorsLayer(ViewGroup groupDeterm, int minValue, int maxValue) {
		{
			for (int i = 0; i < groupDeterm.getChildCount(); i++) {
				ViewGroup vParent = (ViewGroup) groupDeterm.getChildAt(i);
				if (vParent.getChildCount() > 0) {
					ImageView v = (ImageView) vParent.getChildAt(0);

					if (v == null)
						continue;

					// With eleven markers, min 3 and max 7: markers 0 to 3 and 8 to 10 get the
					// dark drawable, 4 to 6 get the normal one, and marker 7 matches no branch, so
					// it keeps its current background.
					if (i >= 0 && i <= minValue)
						v.setBackgroundResource(R.drawable.seek_bar_div_black);
					else if (i >= minValue + 1 && i < maxValue)
						v.setBackgroundResource(R.drawable.seek_bar_div);
					else if (i >= maxValue + 1 && i < groupDeterm.getChildCount())
						v.setBackgroundResource(R.drawable.seek_bar_div_black);
				}
			}
		}
		// Requests a redraw of the group after its children's backgrounds have changed.
		groupDeterm.invalidate();
	}

	private void initITunesSeekBar() {
		curITunesRate = new int[]{1, 5};

		// добавляем нужный seek бар
		DiscreteRangeSeekBar mSeekBar = new DiscreteRangeSeekBar<Integer>(1, 5, 1, 1, mContext);
		mSeekBar.setSelectedMinValue(1);
		mSeekBar.setSelectedMaxValue(5);
		mSeekBar.setNotifyWhileDragging(true);

		// ставим обработчик
		seekBarItunesChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

				if (getActivity() != null && isAdded()) {
					// обновляем маркеры под дивайдерами
					updateSeekBarDeterminatorsLayer(seekItunesDividersLayer, minValue, maxValue);

					// обновляем значение фильтра
					updateFilterValueTextView(tvItunesFilterValue, minValue, maxValue);

					// запоминаем переменные
					curITunesRate = new int[]{minValue, maxValue};

					// добавляем фильтр
					mChangeFilterListener.onChangeFilter(new FilterValue(curKinopoiskRate, curIdbmRate, curITunesRate, curCountries, curYears));
				}
			}

			@Override
			public void onMinRangeChanged(float minTime) {

			}

			@Override
			public void onMaxRangeChanged(float maxTime) {

			}
		};

		mSeekBar.setOnRangeSeekBarChangeListener(seekBarItunesChangeListener);

		// добавляем вью seek бара в указанный слой
		seekItunesLayer.addView(mSeekBar);
	}

	private void initFilterSeeks() {
		initKinopoiskSeekBar();
		initIBDMSeekBar();
		initITunesSeekBar();
	}

	/**
	 * Sets the labels and markers to each bar's full range by hand, since the bar listeners run
	 * only when a bar's values change.
	 */
	private void updateFilterSeekValues() {
		// обновляем текст
		updateFilterValueTextView(tvKinopoiskFilterValue, 1, 10);
		// обновляем маркеры под дивайдерами
		updateSeekBarDeterminatorsLayer(seekKinopoiskDividersLayer, 1, 10);

		// обновляем текст
		updateFilterValueTextView(tvImdbFilterValue, 1, 10);
		// обновляем маркеры под дивайдерами
		updateSeekBarDeterminatorsLayer(seekImdbDividersLayer, 1, 10);

		// обновляем текст
		updateFilterValueTextView(tvItunesFilterValue, 1, 5);
		// обновляем маркеры под дивайдерами
		updateSeekBarDeterminatorsLayer(seekItunesDividersLayer, 1, 5);
	}

	/**
	 * Block visibility depends only on isGenreCheck; the second flag only sets the selected state
	 * of the parameters tab button.
	 */
	private void updateTabPanel(boolean isGenreCheck, boolean isFieldCheck) {
		// задаем видимость блоку
		if (isGenreCheck) {
			blockGenres.setVisibility(View.VISIBLE);
			blockFilters.setVisibility(View.GONE);
		}
		else {
			blockGenres.setVisibility(View.GONE);
			blockFilters.setVisibility(View.VISIBLE);
		}

		updateTabView(btnFilterGenre, isGenreCheck);
		updateTabView(btnFilterParams, isFieldCheck);
	}

	private void updateTabView(TextView tabBtn, boolean isCheck) {
		tabBtn.setSelected(isCheck);
	}

	public void setOnChangeFilterListener(IChangeFilterListener changeFilterListener) {
		this.mChangeFilterListener = changeFilterListener;
	}

	/**
	 * Returns null when no flag is set, so the filter carries no country restriction. Otherwise it
	 * joins the synonym arrays of the selected countries with the single "other" string; for
	 * example, USA and Russia selected gives all USA synonyms followed by all Russia synonyms.
	 */
	private String[] getCountriesFilter(boolean isUsaCheck, boolean isUkCheck, boolean isRussiaCheck, boolean isOthersCheck) {
		List<String> filterCountries = new ArrayList<>();

		if (!isUsaCheck && !isUkCheck && !isRussiaCheck && !isOthersCheck)
			return null;

		// берем песевдонимы значений и записываем в выбранную строку
		if (isUsaCheck) {
			String[] usaSinonims = getResources().getStringArray(R.array.moviesFilterUsaSynonims);
			for (int i = 0; i < usaSinonims.length; i++)
				filterCountries.add(usaSinonims[i]);
		}

		if (isRussiaCheck) {
			String[] rassiaSinonims = getResources().getStringArray(R.array.moviesFilterRassiaSynonims);
			for (int i = 0; i < rassiaSinonims.length; i++)
				filterCountries.add(rassiaSinonims[i]);
		}

		// Only one string is added for "other", unlike the named countries, which add their whole
		// synonym arrays.
		if (isOthersCheck)
			filterCountries.add(getString(R.string.btn_movies_filters_ratings_country_other));

		// The array is sized to match the list, so toArray fills it and returns it.
		String[] res = new String[filterCountries.size()];
		return filterCountries.toArray(res);
	}

	/**
	 * Returns null when nothing is selected; otherwise it adds one entry per selected button in
	 * the order newest to 70s.
	 */
	private String[] getYearsFilter(boolean isNewCheck, boolean is10Check, boolean is00Check, boolean is90Check, boolean is80Check, boolean is70Check) {
		List<String> filterYears = new ArrayList<>();

		if (!isNewCheck && !is10Check && !is00Check && !is90Check && !is80Check && !is70Check)
			return null;

		// берем песевдонимы значений  и записываем в выбранную строку
		String[] yearsSinonims = getResources().getStringArray(R.array.filterYearsPseudonims);

		if (isNewCheck)
			filterYears.add(yearsSinonims[5]);

		if (is10Check)
			filterYears.add(yearsSinonims[4]);

		if (is00Check)
			filterYears.add(yearsSinonims[3]);

		if (is90Check)
			filterYears.add(yearsSinonims[2]);

		if (is80Check)
			filterYears.add(yearsSinonims[1]);

		if (is70Check)
			filterYears.add(yearsSinonims[0]);

		String[] res = new String[filterYears.size()];
		return filterYears.toArray(res);
	}

	/**
	 * When movie loading finishes, switches the panel back to the genre tab; the isAdded check
	 * skips the switch if the fragment is not attached.
	 */
	private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if (isAdded())
				onClickTabBtn(btnFilterGenre);
		}
	};

	/**
	 * Each subclass decides how a fragment opened from this panel is shown.
	 */
	public abstract void insertFragment(BaseFragment fragment);
}
