/*
 * Shows a serial's details screen: poster, text fields, ratings and description. onActivityCreated
 * builds the image fetcher, then restarts a SerialDetailsLoader for mSerialId under
 * mCustomRandomIdLoader, and the result is handled in initViews. initViews fills or hides the text
 * views, loads the logo through Glide and sets up the rating block. It then starts a second
 * loader, with id 0, that puts the description into tvSerialAbout. onDestroyView destroys both
 * loaders before the ButterKnife bindings are cleared.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.MovieDataLoader;
import tv.caldalin.android.lime.mobile.loaders.async.SerialDetailsLoader;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;

public abstract class BaseSerialItemInfoFragment extends BaseLoaderFragment<MetaSerialContentDomain>
{
	/**
	 * These are the same key strings BaseSerialSeasonsAndSeriesFragment uses, so a Bundle built by
	 * either initArgs can be read by both fragments.
	 */
	private static final String ARGS_SERIAL_ID = "args_serial_id";
	private static final String ARGS_SEASON_SELECT = "args_season_select";

	@BindView(R.id.ivSerial)          ImageView    ivSerial;
	@BindView(R.id.tvSerialGenre)     TextView     tvSerialGenre;
	@BindView(R.id.tvSerialYear)      TextView     tvSerialYear;
	@BindView(R.id.tvSerialCountry)   TextView     tvSerialCountry;
	@BindView(R.id.tvSerialsDirector) TextView     tvSerialsDirector;
	@BindView(R.id.tvSerialActors)    TextView     tvSerialActors;
	@BindView(R.id.layoutRatings)       LinearLayout  layoutRatings;
	@BindView(R.id.layoutItunesRating)  LinearLayout  layoutItunesRating;
	@BindView(R.id.tvSerialRatKinopoisk)  TextView   tvSerialRatKinopoisk;
	@BindView(R.id.tvSerialRatImdb)       TextView   tvSerialRatImdb;
	@BindView(R.id.ratingITunesBar)       RatingBar  ratingITunesBar;

	@BindView(R.id.tvSerialAbout)     TextView     tvSerialAbout;
	private Unbinder unbinder;

	private IconFetcher mSerialScreenFetcher;
	/**
	 * Both are read from the arguments in onCreate, and a missing key yields 0.
	 */
	protected long mSerialId;
	protected int mSeasonSelect;

	public BaseSerialItemInfoFragment(IFrame frame)
	{
		super(frame);
	}

	/**
	 * The returned Bundle must be set as the fragment's arguments, because onCreate calls
	 * getArguments() with no null check.
	 */
	public static Bundle initArgs(long serialId, int seasonSelect)
	{
		Bundle args = new Bundle();
		args.putLong(ARGS_SERIAL_ID, serialId);
		args.putInt(ARGS_SEASON_SELECT, seasonSelect);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSerialId = getArguments().getLong(ARGS_SERIAL_ID);
		mSeasonSelect = getArguments().getInt(ARGS_SEASON_SELECT);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(mResIdLayout, container, false);
		// ButterKnife.bind fills the @BindView fields through
		// BaseSerialItemInfoFragment_ViewBinding, and the returned Unbinder is kept for
		// onDestroyView.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The fetcher must exist before the loader is restarted, because initViews uses it to
		// build the logo URL.
		initScreenParams();
		mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Both loaders are destroyed before unbind, so neither can deliver a result into views
		// that unbind is about to null out; id 0 is the description loader started in
		// loadSerialData.
		mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);

		mContext.getSupportLoaderManager().destroyLoader(0);
		hideLoadingBlock();
		unbinder.unbind();

	}

	@Override
	public Loader<MetaSerialContentDomain> onCreateLoader(int id, Bundle args)
	{
		return new SerialDetailsLoader(mContext, mSerialId);
	}

	@Override
	protected void initViews(int loader, MetaSerialContentDomain data)
	{
		super.initViews(loader, data);
		// Both the base-class mData and attachment are checked, so a result that arrives after the
		// fragment is detached only hides the loading block.
		if(mData != null && isAdded())
		{

			initTextView(tvSerialYear, data.getYear());
			initTextView(tvSerialCountry, data.getContryNames());
			initTextView(tvSerialGenre, data.getGenresNames());
			initTextView(tvSerialActors, data.getActors());
			// The director goes to its own view; the description loader fills tvSerialAbout
			// later.
			initTextView(tvSerialsDirector, data.getDirector());
			String serialLogo = data.getLogo();
			// A null logo skips the Glide request and leaves only the placeholder background set
			// below; a failed request shows the placeholder drawable.
			if(serialLogo != null)
				Glide.with(mContext)
						 .load(mSerialScreenFetcher.fullUrl(serialLogo))
						 .error(R.drawable.ic_placeholder_programm)
						 .fitCenter()
						 .diskCacheStrategy(DiskCacheStrategy.ALL)
						 .into(ivSerial);
			ivSerial.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_placeholder_program));
			// A MetaContentDomain is built around data.metaContent because the description loader
			// casts its argument to that type.
			loadSerialData(new MetaContentDomain(data.metaContent));
			updateRatingLayouts(data);
		}
		hideLoadingBlock();
	}

	private void updateRatingLayouts(MetaSerialContentDomain data)
	{
		float ratingKinopoisk = data.getKinopoiskRating();
		float ratingImdb = data.getImdbRating();
		float ratingItunes = data.getRating();
		// If all three ratings are zero, the whole block is hidden; otherwise each source shows
		// only when above zero. Example: Kinopoisk 7.5, IMDb 0 and iTunes 0 leave the block
		// visible with the Kinopoisk text formatted from "7.5", while the IMDb text and the iTunes
		// row are gone.
		if(ratingKinopoisk == 0 && ratingImdb == 0 && ratingItunes == 0)
		{
			layoutRatings.setVisibility(View.GONE);
		}
		else
		{
			if (ratingKinopoisk > 0)
			{
				tvSerialRatKinopoisk.setText(String.format(getString(R.string.movie_info_rating_kinopoisk), checkStr(String.valueOf(ratingKinopoisk))));
			}
			else
			{
				tvSerialRatKinopoisk.setVisibility(View.GONE);
			}

			if (ratingImdb > 0)
			{
				tvSerialRatImdb.setText(String.format(getString(R.string.movie_info_rating_imdb), checkStr(String.valueOf(ratingImdb))));
			}
			else
			{
				tvSerialRatImdb.setVisibility(View.GONE);
			}

			if (ratingItunes > 0)
			{
				ratingITunesBar.setRating(ratingItunes);
			}
			else
			{
				layoutItunesRating.setVisibility(View.GONE);
			}
			layoutRatings.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null and empty both become "" in checkStr, so either one hides the view instead of showing
	 * blank text.
	 */
	private void initTextView(TextView view, String data)
	{
		if(!TextUtils.isEmpty(checkStr(data)))
		{
			view.setText(data);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps null to "" so callers can pass the result straight to setText or String.format.
	 */
	private String checkStr(String value)
	{
		return TextUtils.isEmpty(value) ? "" : value;
	}

	/**
	 * Runs only when CheckCatalogUtil.isUCCatalog is true, and uses loader id 0; restartLoader
	 * replaces any earlier load under that id.
	 */
	private void loadSerialData(final MovieDomain serialDomain)
	{
		LoaderManager.LoaderCallbacks serialLoaderCallbacks = new LoaderManager.LoaderCallbacks<CostAndDescription>()
		{
			@Override
			public Loader<CostAndDescription> onCreateLoader(int id, Bundle args)
			{
				// The null branch is not reached from loadSerialData, which restarts this loader
				// only under the same condition.
				if (CheckCatalogUtil.isUCCatalog())
				{
					// The cast holds because initViews passes a MetaContentDomain. The fourth
					// argument is true only when the description is exactly the empty string, and
					// the fifth is true when the content is not purchased.
					MetaContentDomain domain = (MetaContentDomain)serialDomain;
					return new MovieDataLoader(mContext,
													  domain.getContentPackageId(),
													  domain.getAssetType(),
													  domain.metaContent.getId(),
													  "".equals(domain.getDescription()),
													  !domain.isPurchased());
				}
				else
					return null;
			}

			@Override
			public void onLoadFinished(Loader<CostAndDescription> loader, CostAndDescription data)
			{
				// A null result or a detached fragment leaves the description as it is, but the
				// loading block is hidden either way.
				if (data != null && isAdded())
				{
					tvSerialAbout.setText(checkStr(data.getDescription()));
				}
				hideLoadingBlock();
			}

			@Override
			public void onLoaderReset(Loader<CostAndDescription> loader)
			{
			}
		};
		if (CheckCatalogUtil.isUCCatalog())
			mContext.getSupportLoaderManager().restartLoader(0, null, serialLoaderCallbacks);
	}

	private void initScreenParams()
	{
		Resources res = getResources();
		// The fetcher crops to the movie image width and height dimension resources, in pixels.
		int serialWidth = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width);
		int serialHeight = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height);
		mSerialScreenFetcher = IconFetcher.buildItemCrop(mContext, serialWidth, serialHeight);
	}

	/**
	 * Subclasses decide how a child fragment is shown.
	 */
	public abstract void insertFragment(BaseFragment fragment);
}
