/*
 * Fetches a season's episodes from UC by season id, saves them, then returns them sorted by start
 * date as MetaContentDomain objects. loadInBackgroundCustom calls saveMetaContentList on the raw
 * fetched list first. Only after that does it sort and fill in missing episode names and numbers,
 * then wrap each item for the result.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public class SeriesBySeasonSaveLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>>
{
	private final long idSeason;

	public SeriesBySeasonSaveLoader(Context context, long idSeason)
	{
		super(context);
		this.idSeason = idSeason;
	}

	@Override
	public List<MetaContentDomain> loadInBackgroundCustom() throws Exception
	{
		List<MetaContentDomain> serialSeasonsList = new ArrayList<MetaContentDomain>();

		List<MetaContent> metaContentsList = ContentWorker.loadSeasonsEpisodesFromUC(idSeason);

		// Saving runs before sorting and before the defaults below are set, so each
		// MetaContentDomain built for storage is made from the item before this method changes its
		// name or number.
		saveMetaContentList(metaContentsList);

		Collections.sort(metaContentsList, seasonEpisodeComparator);
		for (int index = 0; index < metaContentsList.size(); index++)
		{
			MetaContent meta = metaContentsList.get(index);

			// A blank name becomes the standard episode label followed by the episode number, so
			// an episode numbered 3 gets the label with 3 appended.
			if (TextUtils.isEmpty(meta.getEpisodeName()))
			{
				meta.setEpisodeName(getContext().getResources().getString(R.string.episode_name_standard) + meta.getEpisodeNumber());
			}

			// A missing number takes the item's index in the sorted list, counting from 0, so the
			// episode with the earliest start date gets 0.
			if (meta.getEpisodeNumber() == null)
			{
				meta.setEpisodeNumber(index);
			}

			MetaContentDomain serialSeasonDomain = new MetaContentDomain(meta);
			serialSeasonsList.add(serialSeasonDomain);
		}

		return serialSeasonsList;
	}

	private void saveMetaContentList(List<MetaContent> metaContentsList)
	{
		List<MetaContentDomain> metaContentDomains = new ArrayList<MetaContentDomain>();
		for (MetaContent metaContent : metaContentsList)
		{
			MetaContentDomain contentDomain = new MetaContentDomain(metaContent);
			metaContentDomains.add(contentDomain);
		}

		MetaContentDomain.saveMetaContentList(getContext(), metaContentDomains);
	}

	/**
	 * Items with a missing start date go after the dated ones and keep their order among
	 * themselves.
	 */
	Comparator<MetaContent> seasonEpisodeComparator = new Comparator<MetaContent>()
	{
		@Override
		public int compare(MetaContent lhs, MetaContent rhs)
		{
			if (lhs.getStartDate() != null && rhs.getStartDate() != null)
			{
				return lhs.getStartDate().compareTo(rhs.getStartDate());
			}
			else
			{
				// When either date is null, a null side scores 1 and a dated side scores 0. Null
				// against dated gives 1 and dated against null gives -1, so dated items sort
				// first. Two nulls give 0.
				return (lhs.getStartDate() == null ? 1 : 0) - (rhs.getStartDate() == null ? 1 : 0);
			}
		}
	};
}
