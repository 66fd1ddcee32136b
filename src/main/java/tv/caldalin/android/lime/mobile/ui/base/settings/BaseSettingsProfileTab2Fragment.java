/*
 * Shows a list of channels in which each row's tick can be flipped to mark the channel as disabled
 * for the current profile, and saves that list back to the profile. On activity creation it builds
 * an icon fetcher for logo URLs and restarts a ChannelsLoader, whose result reaches initViews and
 * becomes the adapter's data. Each row tap flips the channel's flag, writes it through the content
 * resolver, and refreshes the profile's locked-channel list kept by ProfileUtils. On every pause
 * the flagged ids are compared with the profile's forbidden channels, and the cache and an
 * UpdateProfileTask are only triggered when they differ.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.ChannelsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileTask;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Base Fragment for profile settings (to configure disabled channels for current profile)
 */
public abstract class BaseSettingsProfileTab2Fragment extends BaseListLoaderFragment<List<ChannelDomain>> implements AdapterView.OnItemClickListener {

    /**
     * Built in initScreenParams and read by the adapter's getView to turn each channel logo into a
     * full URL, so it has to exist before the first row is drawn.
     */
    private IconFetcher mChannelIconFetcher;

    private Unbinder unbinder;

    public BaseSettingsProfileTab2Fragment() {
        super(IFrame.EMPTY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);
        // The binding is kept so that onDestroyView can release it. The view is inflated from
        // mResIdLayout, which the base class provides.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs before the loader restart so that the icon fetcher is ready by the time loaded
        // rows are rendered.
        initScreenParams();
        // restartLoader, unlike initLoader, drops any earlier result and loads the channels again
        // every time the activity is created. The data comes back through this fragment's loader
        // callbacks into initViews.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause means the flags the user changed reach the profile without an
        // explicit save action.
        saveProfileSettings();
    }

    /**
     * Rebuilds the disabled id list from the flags and writes it only when it differs from the
     * profile's current forbidden list. For example, with forbidden [5, 7] and flags giving [5,
     * 7], nothing is written. With flags giving [5], the cache is updated and the task runs. With
     * no profile, nothing happens at all.
     */
    private void saveProfileSettings() {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile != null) {
            // collect disabled channels
            List<Long> disabledChs = new ArrayList<>();
            // The adapter is null until the loader has delivered. In that case dataList stays null
            // and disabledChs stays empty.
            List<ChannelDomain> dataList = getListAdapter() == null ? null : ((DisableChannelsAdapter)getListAdapter()).getDataList();
            if (dataList != null) {
                for (ChannelDomain chd : dataList) {
                    // A true accessory flag marks the channel as disabled for the current profile,
                    // as updatePreferences reads the same flag.
                    if (chd.getCurProfileAccessory())
                        disabledChs.add(chd.channel.getId());
                }
            }
            // save changes, if any
            if ((profile.getForbiddenChannels() == null && !disabledChs.isEmpty()) ||
                    (profile.getForbiddenChannels() != null && !disabledChs.equals(profile.getForbiddenChannels()))) {
                // The comparison uses List.equals, so it depends on order: forbidden [7, 5]
                // against collected [5, 7] counts as a change. A null forbidden list against an
                // empty collected list counts as no change.
                profile.setForbiddenChannels(disabledChs);
                // The cached profile is updated right away, and then the task is started
                // asynchronously with the same profile object.
                DataCache.getInst().updateForbiddenChannelsProfile(profile);
                // update profile data
                UpdateProfileTask updateProfileTask = new UpdateProfileTask(mContext, profile, false);
                updateProfileTask.execute();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView once the view is gone.
        unbinder.unbind();
    }

    @Override
    public Loader<List<ChannelDomain>> onCreateLoader(int id, Bundle args) {
        // The loader id and arguments are ignored, so every restart gets a new ChannelsLoader for
        // the same context.
        return new ChannelsLoader(mContext);
    }

    @Override
    protected void initViews(int loaderId, List<ChannelDomain> data) {
        // Loader results can arrive after the fragment has been detached. Skipping the work then
        // keeps the adapter and the click listener off a fragment that is not attached.
        if (isAdded()) {
            super.initViews(loaderId, data);
            // A new adapter is created on each delivery, replacing the previous one along with its
            // rows.
            setListAdapter(new DisableChannelsAdapter(mContext, data));
            setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DisableChannelsAdapter)getListAdapter()).setSelected(position);
        // setSelected has already flipped and saved the tapped channel's flag. The locked list is
        // then rebuilt from all of mData, so it matches every flag after this tap.
        updatePreferences(mData);
    }

    /**
     * Writes the ids of all flagged channels under the current profile's id through ProfileUtils.
     * It runs on every tap, whereas the profile's forbidden list is only written in
     * saveProfileSettings during onPause.
     */
    private void updatePreferences(List<ChannelDomain> channels) {
        List<Long> lockedChannelsIds = new ArrayList<>();
        for (ChannelDomain chd : channels) {
            // Channels with the flag set are collected here as locked, matching the
            // disabled list built in saveProfileSettings.
            if (chd.getCurProfileAccessory()) {
                lockedChannelsIds.add(chd.channel.getId());
            }
        }


        ProfileUtils.saveLockedChannelsIds(lockedChannelsIds, DataCache.getInst().getCurProfile().getId());
    }

    private void initScreenParams() {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.search_channel_logo_width);
        // Height is also read from the logo width dimension, so the fetcher is asked for a square
        // size.
        int height = res.getDimensionPixelSize(R.dimen.search_channel_logo_width);
        mChannelIconFetcher = IconFetcher.buildItemResize(mContext, width, height);
    }

    //----------------------------------------------------------------------------------------------
    private class DisableChannelsAdapter extends BaseArrayAdapter<ChannelDomain> {

        /**
         * Glide requests are tied to the fragment's context, and one manager is shared by all
         * rows.
         */
        private final RequestManager mRequestManager;

        public DisableChannelsAdapter(Context context, List<ChannelDomain> objects) {
            super(context, R.layout.list_item, objects);
            this.mRequestManager = Glide.with(BaseSettingsProfileTab2Fragment.this.mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Standard holder reuse: a new row is inflated only when there is no recycled view,
            // and the holder travels on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.list_item_profile_channel, parent, false);
                holder.ivChannelLogo = view.findViewById(R.id.ivChannelLogo);
                holder.tvChannelName = view.findViewById(R.id.tvChannelName);
                holder.ivBall = view.findViewById(R.id.ivBall);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            ChannelDomain item = getItem(position);
            holder.tvChannelName.setText(item.channel.getName());

            // Loads the logo from the fetcher's full URL and falls back to the channel placeholder
            // on error. DiskCacheStrategy.ALL keeps both the original and the resized images on
            // disk.
            RequestBuilder<Drawable> drawableRequestBuilder = mRequestManager
                    .load(mChannelIconFetcher.fullUrl(item.channel.getLogo()))
                    .error(R.drawable.ic_placeholder_chanel);
            drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivChannelLogo);

            //detect if current profile is accessory to current channel
            if (item.getCurProfileAccessory()) {
                // The check drawable is picked from the same flag that setSelected flips, so each
                // tap changes the icon after notifyDataSetChanged.
                holder.ivBall.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_off));
            }
            else {
                holder.ivBall.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_on));
            }

            return view;
        }

        /**
         * Flips the flag of the item at pos, saves that single item through the content resolver,
         * then redraws the list so the row icon follows the new value.
         */
        public void setSelected(int pos) {
            ChannelDomain item = getItem(pos);
            item.setCurProfileAccessory(!item.getCurProfileAccessory());
            item.save(getContext().getContentResolver());
            notifyDataSetChanged();
        }

        /**
         * Returns the fragment's mData rather than the adapter's own storage. saveProfileSettings
         * reads the flags from this list.
         */
        public List<ChannelDomain> getDataList() {
            return BaseSettingsProfileTab2Fragment.this.mData;
        }

        private class ViewHolder {
            public ImageView ivChannelLogo;
            public TextView tvChannelName;
            public ImageView ivBall;
        }
    }
}
