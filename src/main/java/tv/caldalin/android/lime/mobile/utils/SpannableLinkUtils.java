/*
 * Formats a message around a link and makes the inserted link text clickable, opening it with an
 * ACTION_VIEW intent.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class SpannableLinkUtils
{
	public static SpannableString getSpannableStringForInfo(final Context context, String stringFormat,
	                                                        final String link)
	{
		String text = String.format(stringFormat, link);
		SpannableString spannableString = new SpannableString(text);
		// Only the first occurrence is spanned: with format "Visit %s" and link "host/page", the
		// span covers characters 6 to 15.
		int startLink = text.indexOf(link);
		int endLink = startLink + link.length();
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				final Uri uri = Uri.parse("http://" + link);
				Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intentUri);
			}
		};
		spannableString.setSpan(clickableSpan, startLink, endLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
