/*
 * Abstract fragment that inflates a layout chosen by its subclass and fills a container in it with
 * three category rows: movies, programs and recorded programs. onCreateView inflates resLayoutId
 * and finds the container. onViewCreated then gets the fragment-scoped view model, builds the rows
 * with initList and asks the view model to load. Each row shows its own view model list, and
 * clicks are passed to the two abstract callbacks.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView

abstract class BaseContinueWatchingListsFragment : BaseFragment(IFrame.TABLET_MENU) {
    /**
     * Stays 0 unless a subclass assigns it before onCreateView, which inflates this id as it
     * stands.
     */
    protected var resLayoutId = 0

    private lateinit var movieList: MainPageCategoryView
    private lateinit var programList: MainPageCategoryView
    private lateinit var recordedProgramList: MainPageCategoryView
    /**
     * Protected so subclasses can reach the container; initList empties it on every call, so
     * anything a subclass adds there is removed too.
     */
    protected lateinit var linearLayoutListsContainer: LinearLayout
    private lateinit var viewModel: ContinueWatchingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(resLayoutId, container, false)
        linearLayoutListsContainer = v.findViewById(R.id.linearLayoutListsContainer)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initList subscribes to this view model's lists, so it must be obtained before the rows
        // are built.
        viewModel = prepareViewModel()

        initList()

        // Loading is requested only after all three rows are attached and observing.
        viewModel.loadData()
    }

    // Rebuilds the movie, program and recorded program rows and binds them to the view model.
    protected fun initList() {
        // Clearing first keeps repeated calls from stacking duplicate rows; observers added for an
        // earlier view are removed with that view.
        linearLayoutListsContainer.removeAllViews()

        movieList = MainPageCategoryView(context!!)
        movieList.setCategoryId(MainPageCategoryView.MOVIE, R.string.movie)
        movieList.setItemClickListener(object : MainPageCategoryView.ItemClickListener<Any> {
            override fun onItemClicked(item: Any) {
                // Clicks arriving after the fragment is detached or without an activity are
                // dropped instead of reaching the subclass.
                if (activity != null && isAdded) {
                    onSelectMovie(item)
                }
            }
        })
        // Observing with the view lifecycle owner ties delivery to the view's lifecycle rather
        // than the fragment's.
        viewModel.movieList.observe(viewLifecycleOwner as LifecycleOwner, { list -> movieList.showMovies(list) })
        linearLayoutListsContainer.addView(movieList)

        programList = MainPageCategoryView(context!!)
        programList.setCategoryId(MainPageCategoryView.PROGRAM, R.string.provider_category_name_tv_programs)
        programList.setItemClickListener(object : MainPageCategoryView.ItemClickListener<Any> {
            override fun onItemClicked(item: Any) {
                if (activity != null && isAdded) {
                    // Program clicks share onSelectProgramm with recorded program clicks.
                    onSelectProgramm(item)
                }
            }
        })
        viewModel.programList.observe(viewLifecycleOwner as LifecycleOwner, { list -> programList.showPrograms(list) })
        linearLayoutListsContainer.addView(programList)

        recordedProgramList = MainPageCategoryView(context!!)
        recordedProgramList.setCategoryId(MainPageCategoryView.RECORDED_PROGRAMS, R.string.fv_records)
        recordedProgramList.setItemClickListener(object : MainPageCategoryView.ItemClickListener<Any> {
            override fun onItemClicked(item: Any) {
                if (activity != null && isAdded) {
                    // Recorded programs go to the same callback as live programs, so subclasses
                    // cannot tell the rows apart by callback.
                    onSelectProgramm(item)
                }
            }
        })
        viewModel.recordedProgramList.observe(viewLifecycleOwner as LifecycleOwner, { list -> recordedProgramList.showPrograms(list) })
        linearLayoutListsContainer.addView(recordedProgramList)
    }

    private fun prepareViewModel(): ContinueWatchingViewModel {
        // Scoped to this fragment, so repeated initList calls and configuration changes reuse one
        // instance.
        val viewModel = ViewModelProviders.of(this).get(ContinueWatchingViewModel::class.java)
        return viewModel
    }

    abstract fun onSelectProgramm(item: Any)
    abstract fun onSelectMovie(item: Any)
}
