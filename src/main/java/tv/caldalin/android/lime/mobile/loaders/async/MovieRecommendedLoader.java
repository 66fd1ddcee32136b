/*
 * Loads the recommended movie list and, unless every item is requested, cuts it down to a fixed
 * number of distinct movies chosen at random. When the list is no longer than that number, it is
 * returned whole. The constructors pick between the default count of 12, returning everything, or
 * a caller-given count.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class MovieRecommendedLoader extends BaseAsyncTaskLoader<List<MovieDomain>> {

    private boolean mIsAll = false;

    private int mCountUniqueFilms = COUNT_UNIQUE_FILMS;

    private static final int COUNT_UNIQUE_FILMS = 12;

    public MovieRecommendedLoader(Context context) {
        super(context);
    }

    public MovieRecommendedLoader(Context context, boolean isAll) {
        this(context);
        mIsAll = isAll;
    }

    /**
     * Chains through the isAll constructor with false, so a custom count always applies the random
     * cut.
     */
    public MovieRecommendedLoader(Context context, int countUniqueFilms) {
        this(context, false);
        mCountUniqueFilms = countUniqueFilms;
    }

    @Override
    public List<MovieDomain> loadInBackgroundCustom() {
        return loadRecommended();
    }

    protected List<MovieDomain> loadRecommended() {
        List<MovieDomain> result = ContentWorker.getRecommendedMoviesList(getContext());
        // The strict greater-than check also guarantees the list has more distinct positions than
        // mCountUniqueFilms. That is what lets the sampling loop in getRandomPositions finish.
        // Example: 30 movies with a count of 12 yield 12 random picks, while 12 or fewer movies
        // are returned as loaded.
        if (result != null && result.size() > mCountUniqueFilms && !mIsAll) {
            result = getRandomMovies(result);
        }
        return result;
    }

    private List<MovieDomain> getRandomMovies(List<MovieDomain> offers) {
        Integer[] positions = getRandomPositions(offers.size());
        List<MovieDomain> result = new ArrayList<MovieDomain>();
        for (Integer position : positions) {
            result.add(offers.get(position));
        }
        return result;
    }

    private Integer[] getRandomPositions(int sizeOfList) {
        // Seeded from the current time, so each load can produce a different selection.
        Random random = new Random(System.currentTimeMillis());
        Integer[] result = new Integer[mCountUniqueFilms];
        Set<Integer> rand = new HashSet<>();
        // Draws indices until the set holds mCountUniqueFilms distinct values; repeated draws are
        // absorbed by the set.
        while (rand.size() < mCountUniqueFilms) {
            rand.add(random.nextInt(sizeOfList));
        }
        // The array order is the set's iteration order, not the order in which the indices were
        // drawn.
        return rand.toArray(result);
    }
}
