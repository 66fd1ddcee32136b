/*
 * Lists notification entries from a NotificationsLoader in a RecyclerView and lets the user remove
 * one entry or all of them. A subclass sets mLayoutId; onActivityCreated then builds the image
 * fetcher, attaches an empty adapter and starts the loader. Each result reaches initViews, which
 * refills the adapter and shows either the list with its clear-all button or the empty message.
 * Removals go through a ReminderLoader for the cached current profile and NotificationService.
 * After that, restartLoaderByTimeout shows the loading block and reloads after a fixed delay.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.NotificationsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.ReminderLoader;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public abstract class BaseFavoriteNotificationsFragment extends BaseListLoaderFragment<List<NotificationDomain>> {
  private Unbinder unbinder;
  /**
   * Bound together with its click handler onClickBtn, and valid only between onCreateView and
   * onDestroyView.
   */
  @BindView(R.id.clearAll)
  Button btnClearAll;

  protected int mLayoutId;

  /**
   * Bundle key that onCreateLoader checks for a NotificationDomain parcelable.
   */
  public final String ARG_NOTIFICATION_TO_DELETE = "arg_notification_to_delete";
  /**
   * Built in initScreenParams before the adapter exists, then handed to the image manager for each
   * row.
   */
  private IconFetcher mProgrammScreenFetcher;

  public BaseFavoriteNotificationsFragment(IFrame prevFrame) {
    super(prevFrame);
  }

  protected NotificationsAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mResIdTitle = R.string.fv_notifications;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(mLayoutId, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    initScreenParams();

    // The adapter starts empty; rows appear only once the loader delivers a result to initViews.
    mAdapter = new NotificationsAdapter(mContext, new ArrayList<NotificationDomain>());
    getRecyclerView().addItemDecoration(new DividerItemDecoration(mContext, 1));
    getRecyclerView().setAdapter(mAdapter);

    // restartLoader drops any earlier loader under mCustomRandomIdLoader, so each activity
    // creation queries again.
    mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the binding, which nulls btnClearAll and removes its click listener.
    unbinder.unbind();
  }

  @Override
  public Loader<List<NotificationDomain>> onCreateLoader(int id, Bundle args) {
    // When the args carry a notification, the loader is built with it. Every restartLoader call in
    // this class passes null args, so each of them takes the other branch.
    if (args != null && args.containsKey(ARG_NOTIFICATION_TO_DELETE)) {
      NotificationDomain notificationDomain = args.getParcelable(ARG_NOTIFICATION_TO_DELETE);
      return new NotificationsLoader(mContext, notificationDomain, false);
    } else {
      return new NotificationsLoader(mContext, false);
    }
  }

  @Override
  protected void initViews(int id, List<NotificationDomain> data) {
    // Results that arrive after the fragment is detached are dropped, because its views and
    // resources are gone.
    if (!isAdded()) {
      return;
    }

    // The loading block shown by restartLoaderByTimeout is hidden on every result, whether or not
    // it is empty.
    hideLoadingBlock();
    if (data != null && data.size() > 0) {
      // Clearing first keeps a reload from appending the same entries twice, so the whole list is
      // replaced on each result.
      mAdapter.clear();
      mAdapter.addAll(data);
      mAdapter.notifyDataSetChanged();
      btnClearAll.setVisibility(View.VISIBLE);
    } else {
      // A null result and an empty list both clear the rows, show the message block and hide
      // clear-all.
      mAdapter.clear();
      mAdapter.notifyDataSetChanged();
      showMessageBlock();
      btnClearAll.setVisibility(View.GONE);
    }
  }
  class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tvDate;
    public TextView tvTime;
    public TextView tvChannelName;
    public TextView tvProgrammName;
    public ImageView ivProgrammScreenshot;
    public LinearLayout btnRemove;

    /**
     * Set in onBindViewHolder, so a click removes the entry currently bound to this holder, even
     * after the holder is recycled for another position.
     */
    private NotificationDomain notificInVh;

    public NotificationViewHolder(View v) {
      super(v);

      tvDate = v.findViewById(R.id.tvDate);
      tvTime = v.findViewById(R.id.tvTime);
      tvChannelName = v.findViewById(R.id.tvChannelName);
      tvProgrammName = v.findViewById(R.id.tvProgrammName);
      ivProgrammScreenshot = v.findViewById(R.id.ivProgrammScreenshot);
      btnRemove = v.findViewById(R.id.btnRemove);
      // Only the remove control reacts to clicks; the rest of the row gets no listener here.
      btnRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      deleteNotificationAndReloadList(notificInVh);
    }
  }

  public class NotificationsAdapter extends BaseRecyclerArrayAdapter<NotificationDomain, NotificationViewHolder> {
    private final RequestManager mRequestManager;
    private EpgImageManager epgImageManager;

    public NotificationsAdapter(Context context, List<NotificationDomain> list) {
      super(context, R.layout.list_item_notifications, list);
      // One Glide request manager and the app-wide EpgImageManager are shared by every row.
      mRequestManager = Glide.with(BaseFavoriteNotificationsFragment.this.mContext);
      epgImageManager = BaseApp.getInstance().getEpgImageManager();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v;
      // Tablet and phone use different row layouts, and the mode is read again on each call.
      if (AdapterMode.TABLET == getCurMode()) {
        v = mInflater.inflate(R.layout.list_item_notifications, parent,
            false);
      } else {
        v = mInflater.inflate(R.layout.list_item_notifications_phone, parent,
            false);
      }
      
      return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder vh, int position) {
      NotificationDomain n = getItem(position);

      vh.notificInVh = n;
      vh.tvDate.setText(n.getDateStr());
      vh.tvTime.setText(n.getTimeStr());
      // The channel name is filled in only in tablet mode; in phone mode that view is left
      // untouched.
      if (AdapterMode.TABLET == getCurMode()) {
        vh.tvChannelName.setText(n.getChannelName());
      }
      vh.tvProgrammName.setText(n.getEpgName());
      // The placeholder color stays behind the image until the image manager fills the view.
      vh.ivProgrammScreenshot.setBackgroundColor(
          ContextCompat.getColor(BaseFavoriteNotificationsFragment.this.getContext(), R.color.bg_placeholder_program));

      epgImageManager.setImageForView(n.getChannelLogo(), n.getProgramImageUrl(), mProgrammScreenFetcher, mRequestManager, vh.ivProgrammScreenshot, null);
    }
  }

  @OnClick(R.id.clearAll)
  public void onClickBtn(View v) {
    // Without a current profile no ReminderLoader runs, but the service is still started and the
    // list is still reloaded.
    Profile p = DataCache.getInst().getCurProfile();

    if (p != null) {
      List<NotificationDomain> nList = mAdapter.getItems();
      ArrayList<Long> nID = new ArrayList<>();

      // Collects the program id of every row in the adapter, so one ReminderLoader call covers the
      // whole list; with 3 rows it receives 3 ids.
      for (NotificationDomain n : nList) {
        nID.add(n.getProgramId());
      }

      ReminderLoader remLoader = new ReminderLoader(mContext, false,
          p.getId(), nID);
      remLoader.execute();
    }
    // Called with -1L and 3 here, whereas a single removal passes the entry's own id and 2.
    NotificationService.Companion.start(-1L, 3);
    restartLoaderByTimeout();
  }

  private void initScreenParams() {
    Resources res = getResources();
    // Pixel sizes come from dimension resources, so the crop follows the screen density.
    int progressWidth = res.getDimensionPixelSize(R.dimen.channel_programm_screen_width);
    int progressHeight = res.getDimensionPixelSize(R.dimen.channel_programm_screen_height);

    mProgrammScreenFetcher = IconFetcher.buildItemCrop(mContext, progressWidth, progressHeight);
  }

  private void deleteNotificationAndReloadList(NotificationDomain n) {
    // Same steps as clear-all, but for one entry: the program id goes to the ReminderLoader and
    // the notification id goes to NotificationService.
    Profile p = DataCache.getInst().getCurProfile();

    if (p != null) {
      ReminderLoader remLoader = new ReminderLoader(false,
          p.getId(), n.getProgramId(), mContext);
      remLoader.execute();
    }
    NotificationService.Companion.start(n.getId(), 2);
    restartLoaderByTimeout();
  }

  // shows the loading block and reloads the list after a short delay
  protected void restartLoaderByTimeout() {
    showLoadingBlock();
    // A Handler created without a Looper uses the current thread's Looper, and the callers here
    // are click handlers on the main thread. The reload runs 500 ms later and does not wait for
    // the ReminderLoader task or the service to finish.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, BaseFavoriteNotificationsFragment.this);
      }
    }, 500);
  }
}
