/*
 * Settings screen listing the devices of the group. On activity creation it restarts a
 * DeviceLocalLoader, and the loaded list is inflated into gvRoot as one row per device with a
 * name, a uid and a type icon. While building rows it remembers as curDevice the entry whose uid
 * matches this app's UID. The leave-group button then shows a logout message and, when that
 * message is closed, runs RemoveDeviceFromGroupAsyncTask. The button does nothing until such a
 * device has been found.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.DeviceLocalLoader;
import tv.caldalin.android.lime.mobile.tasks.RemoveDeviceFromGroupAsyncTask;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.sdk.sdp.objects.Device;

/**
 * Фрагмент настроек устройств
 * <p/>
 */
public abstract class BaseSettingsDevicesFragment extends BaseLoaderFragment<List<Device>> {

    @BindView(R.id.gvRoot)
    ViewGroup gvRoot;
    private Unbinder unbinder;

    /**
     * Set in inflateDevicesList; it stays null when no listed uid matches, and then button clicks
     * are ignored.
     */
    private Device curDevice;
    /**
     * Held in a field so onDestroyView can drop it.
     */
    ABaseMessageActivity.MessageCallback messageCallback;

    public BaseSettingsDevicesFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader discards any earlier result, so the list is loaded again each time the
        // activity is created.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        messageCallback = null;
    }

    @Override
    public Loader<List<Device>> onCreateLoader(int id, Bundle args) {
        return new DeviceLocalLoader(mContext);
    }

    @Override
    protected void initViews(int loaderId, List<Device> data) {
        // A loader result can arrive after the fragment is detached; in that case nothing is drawn
        // and the base initViews is not called either.
        if (!isAdded()) {
            return;
        }

        // Null or empty data leaves gvRoot untouched but still reaches the base initViews.
        if (data != null && !data.isEmpty()) {
            inflateDevicesList(gvRoot, data);
        }

        super.initViews(loaderId, data);
    }

    @OnClick(R.id.btnSettingsGetOutFromGroup)
    public void onClickBtn(final View v) {
        if (curDevice != null) {
            // The view is disabled for 1500 ms to block repeat taps; the handler turns it back on
            // only while the fragment is still added.
            v.setEnabled(false);

            // защита от повторных нажатий
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    v.setEnabled(true);
                }
            }, 1500L);

            // The removal runs only once the logout message is closed, not when it is shown.
            messageCallback = new ABaseMessageActivity.MessageCallback() {
                @Override
                public void onMessageClose() {
                    RemoveDeviceFromGroupAsyncTask task = new RemoveDeviceFromGroupAsyncTask(mContext);
                    task.execute();
                }
            };

            mContext.showMessage(EMessageType.MESSAGE_LOGOUT, messageCallback);
        }
    }

    protected void inflateDevicesList(ViewGroup root, List<Device> dvs) {
        // устанавливаем UID устройства в настройках
        String fakeAccountId = MetaDataManager.Companion.getInst().getUID();
        String realDeviceId = MetaDataManager.Companion.getDeviceId(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (Device dv : dvs) {
            // Null entries and devices with an empty uid are skipped and get no row.
            if (dv != null && !TextUtils.isEmpty(dv.getUid())) {
                View item = inflater.inflate(R.layout.list_item_devices, root, false);

                // Falls back to the device type when the terminal name is empty.
                if (!TextUtils.isEmpty(dv.getTerminalName())) {
                    ((TextView) item.findViewById(R.id.tvDeviceName)).setText(dv.getTerminalName());
                } else {
                    ((TextView) item.findViewById(R.id.tvDeviceName)).setText(dv.getDeviceType());
                }

                ((TextView) item.findViewById(R.id.tvDeviceUid)).setText(String.valueOf(dv.getUid()));
                ImageView ivDevice = item.findViewById(R.id.ivDevice);

                // The icon is chosen by substring of the device type, checked in order: "STB"
                // first, which also matches "OTTSTB", then "ANDROID" or "IPAD" for the tablet
                // icon, and the phone icon for anything else. "OTTSTB" gets the TV icon and
                // "IPHONE" the phone icon. getDeviceType must be non-null here.
                if (dv.getDeviceType().contains("STB") || dv.getDeviceType().contains("OTTSTB") ) {
                    ivDevice.setBackgroundResource(R.drawable.ic_list_multiscreen_tv_1_normal);
                } else if (dv.getDeviceType().contains("ANDROID") || dv.getDeviceType().contains("IPAD")) {
                    ivDevice.setBackgroundResource(R.drawable.ic_list_multiscreen_tablet_1_normal);
                } else {
                    ivDevice.setBackgroundResource(R.drawable.ic_list_multiscreen_phone_1_normal);
                }

                // текущее устройство запоминаем для выхода из группы
                if (fakeAccountId.equalsIgnoreCase(dv.getUid())) {
                    // добавляем имя реального устройства в следующий строке
                    if (!fakeAccountId.equalsIgnoreCase(realDeviceId)) {
                        ((TextView) item.findViewById(R.id.tvDeviceUid)).setText(String.valueOf(fakeAccountId + " real:(" + realDeviceId + ")"));
                    }

                    curDevice = dv;
                }

                // The row was inflated against root only to get layout params; it is attached
                // here.
                root.addView(item);
            }
        }
    }
}
