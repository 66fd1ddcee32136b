/*
 * Refreshes movie and channel data from the server on a background loader and announces completion
 * with broadcasts. A single static SubscriptionsManager holds the current Activity and one
 * SubscriptionsLoader, and update() restarts that loader. The loader runs the movie refresh, then
 * the channel refresh, and hands the channel list to its own listener list. That list is emptied
 * after every delivery, so listeners must be added again before each load.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class SubscriptionsManager {

    private final String TAG = "SubscriptionsManager";

    private static SubscriptionsManager subscriptionsManager = null;

    /**
     * Returns null until the Activity overload has created the instance.
     */
    public static SubscriptionsManager getInstance(){
        return subscriptionsManager;
    }

    /**
     * Each call swaps in the given Activity, but an existing loader keeps the context it was built
     * with.
     */
    public static SubscriptionsManager getInstance(Activity activity) {
        if (subscriptionsManager == null) {
            subscriptionsManager = new SubscriptionsManager(activity);
        }
        else{
            subscriptionsManager.context = activity;
        }
        return subscriptionsManager;
    }


    /**
     * The list stays empty when ChannelWorker.loadChannels reports false. The reload broadcast
     * goes out whenever the list is non-null, so only a null from getChannels suppresses it and
     * makes the method return null.
     */
    private static List<ChannelDomain> subsUpdate(Context context){

        List<ChannelDomain> channelDomains = new ArrayList<>();
        if(ChannelWorker.loadChannels(context)){
            channelDomains = ChannelWorker.getChannels(context);
        }

        if(channelDomains != null){
            Intent intent = new Intent(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
            context.sendBroadcast(intent);
            return channelDomains;
        }

        return null;

    }

    /**
     * Movies are fetched only when services load and the key_server_have_movie preference is true.
     * Otherwise the empty list still triggers the completion broadcast.
     */
    private static List<MovieDomain> vodUpdate(Context context){


        List<MovieDomain> movieDomains = new ArrayList<>();

        if (ContentWorker.loadServices(context) != null) {
            if(PreferenceUtils.getBoolean("key_server_have_movie", false)) {
                List<MovieDomain> movies = ContentWorker.getMoviesList(context);
                movieDomains = movies;
            }
        }

        if(movieDomains != null){
            Intent intent = new Intent(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
            context.sendBroadcast(intent);
            return movieDomains;
        }

        return null;

    }

    private Activity context;

    public SubscriptionsManager(Activity context) {
        this.context = context;
    }

    public SubscriptionsLoader loader = null;
    public void update() {
        Log.i("SubscriptionManager", "update" + loader);
        if (loader == null) {
            loader = new SubscriptionsLoader(context);
        }

        // A running load is cancelled first, so the startLoading below always begins a new load.
        if(loader.isStarted()){
            loader.stopLoading();
        }

        // Must run on every update, because deliverResult clears all listeners and resets the
        // default flag.
        loader.addDefaultListener();

        loader.startLoading();

    }


    public static class SubscriptionsLoader extends AsyncTaskLoader<List<ChannelDomain>> {


        private List<OnLoadCompleteListener<List<ChannelDomain>>> mListeners = new ArrayList<>();

        public SubscriptionsLoader(Context context) {
            super(context);
        }

        /**
         * Stops the default listener from being added twice between deliveries. deliverResult sets
         * it back to false.
         */
        private boolean hasDefault = false;

        public void addDefaultListener() {

            if (hasDefault)
                return;
            hasDefault = true;

            addListener(new OnLoadCompleteListener<List<ChannelDomain>>() {
                @Override
                public void onLoadComplete(Loader<List<ChannelDomain>> loader, List<ChannelDomain> data) {
                }
            });
        }

        public void addListener(OnLoadCompleteListener<List<ChannelDomain>> listener) {
            mListeners.add(listener);
        }


        @Override
        public List<ChannelDomain> loadInBackground() {
            // The movie refresh runs first and its result is dropped. Only the channel list,
            // possibly null, is returned.
            vodUpdate(getContext());
            return subsUpdate(getContext());
        }

        /**
         * Skips the base delivery and calls each registered listener directly, ignoring null
         * entries, but only while started. The listeners are cleared afterwards even when nothing
         * was delivered.
         */
        @Override
        public void deliverResult(List<ChannelDomain> data) {

            if (isStarted()) {
                for (OnLoadCompleteListener<List<ChannelDomain>> listener : mListeners) {
                    Log.i("SubscriptionsLoader", "----------------->deliverResult to listener" + listener);

                    if (listener != null)
                        listener.onLoadComplete(this, data);
                }
            }

            mListeners.clear();
            hasDefault = false;
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start triggers a full reload.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public void onCanceled(List<ChannelDomain> data) {
            super.onCanceled(data);
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
        }
    }


}
