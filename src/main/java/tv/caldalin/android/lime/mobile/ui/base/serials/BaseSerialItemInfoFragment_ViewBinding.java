/*
 * Fills each view field of BaseSerialItemInfoFragment from the inflated layout by id, and clears
 * the fields again on unbind. The constructor runs when the fragment calls ButterKnife.bind in
 * onCreateView, and unbind is called from onDestroyView.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSerialItemInfoFragment_ViewBinding implements Unbinder
{
	private BaseSerialItemInfoFragment target;

	public BaseSerialItemInfoFragment_ViewBinding(BaseSerialItemInfoFragment target, View source)
	{
		this.target = target;

		// Each lookup throws if the id is missing from the layout or the view is not of the given
		// class; the quoted field name appears in that error message.
		target.ivSerial = Utils.findRequiredViewAsType(source, R.id.ivSerial, "field 'ivSerial'", ImageView.class);
		target.tvSerialGenre = Utils.findRequiredViewAsType(source, R.id.tvSerialGenre, "field 'tvSerialGenre'", TextView.class);
		target.tvSerialYear = Utils.findRequiredViewAsType(source, R.id.tvSerialYear, "field 'tvSerialYear'", TextView.class);
		target.tvSerialCountry = Utils.findRequiredViewAsType(source, R.id.tvSerialCountry, "field 'tvSerialCountry'", TextView.class);
		target.tvSerialsDirector = Utils.findRequiredViewAsType(source, R.id.tvSerialsDirector, "field 'tvSerialsDirector'", TextView.class);
		target.tvSerialActors = Utils.findRequiredViewAsType(source, R.id.tvSerialActors, "field 'tvSerialActors'", TextView.class);
		target.layoutRatings = Utils.findRequiredViewAsType(source, R.id.layoutRatings, "field 'layoutRatings'",
																 LinearLayout.class);
		target.layoutItunesRating = Utils.findRequiredViewAsType(source, R.id.layoutItunesRating, "field 'layoutItunesRating'",
																		LinearLayout.class);
		target.tvSerialRatKinopoisk = Utils.findRequiredViewAsType(source, R.id.tvSerialRatKinopoisk, "field 'tvSerialRatKinopoisk'",
																		   TextView.class);
		target.tvSerialRatImdb = Utils.findRequiredViewAsType(source, R.id.tvSerialRatImdb, "field 'tvSerialRatImdb'",
																	 TextView.class);
		target.ratingITunesBar = Utils.findRequiredViewAsType(source, R.id.ratingITunesBar, "field 'ratingITunesBar'",
																	  RatingBar.class);
		target.tvSerialAbout = Utils.findRequiredViewAsType(source, R.id.tvSerialAbout, "field 'tvSerialAbout'", TextView.class);
	}

	@Override
	public void unbind()
	{
		BaseSerialItemInfoFragment target = this.target;
		// A second unbind throws because target is cleared on the first call; target is nulled
		// before the fields, so the binding keeps no reference to the fragment afterwards.
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Nulling every view field lets the destroyed view tree be collected while the fragment
		// instance itself stays alive, for example on the back stack.
		target.ivSerial = null;
		target.tvSerialGenre = null;
		target.tvSerialYear = null;
		target.tvSerialCountry = null;
		target.tvSerialsDirector = null;
		target.tvSerialActors = null;
		target.layoutRatings = null;
		target.layoutItunesRating = null;
		target.tvSerialRatKinopoisk = null;
		target.tvSerialRatImdb = null;
		target.ratingITunesBar = null;
		target.tvSerialAbout = null;
	}
}
