/*
 * Holds the data for a movie screen: each load method runs its work on the Default dispatcher
 * inside viewModelScope, then sets one of three LiveData fields back on the main thread. If a load
 * runs twice, whichever finishes last sets the value.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchMoviesByGenresLoader
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils

class NewMovieItemViewModel : ViewModel() {

    /**
     * Uses the application context, so keeping it for the ViewModel's lifetime does not hold on to
     * a screen.
     */
    val context: Context = BaseApp.getInstance().applicationContext

    fun loadMovieById(movieId: Long) {
        viewModelScope.launch {
            movieLiveData.value = withContext(Dispatchers.Default) {
                ContentWorker.loadDetailsFromUC(movieId, context)
            }
        }
    }

    /**
     * Splits the item's comma-separated genresIds and searches for movies in those genres.
     */
    fun loadRecomends(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            recomendsLiveData.value = withContext(Dispatchers.Default) {
                val ids = ArrayUtils.arrayFromStringSeparatedByComma(contentDomain.genresIds)
                SearchMoviesByGenresLoader(context, ids, false).loadInBackgroundCustom()
            }
        }
    }

    /**
     * Runs the same genre search as loadRecomends, but sets bookmarksLiveData.
     */
    fun loadBookmarks(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            bookmarksLiveData.value = withContext(Dispatchers.Default) {
                val ids = ArrayUtils.arrayFromStringSeparatedByComma(contentDomain.genresIds)
                SearchMoviesByGenresLoader(context, ids, false).loadInBackgroundCustom()
            }
        }
    }

    /**
     * These are created during construction, so they exist before any load can set them.
     */
    val movieLiveData = MutableLiveData<MetaContentDomain>()
    val recomendsLiveData = MutableLiveData<List<MetaContentDomain>>()
    val bookmarksLiveData = MutableLiveData<List<MetaContentDomain>>()
}
