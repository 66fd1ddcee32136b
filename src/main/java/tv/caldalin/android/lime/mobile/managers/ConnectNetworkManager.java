/*
 * Detects network changes for an activity and answers transport queries. A connectivity broadcast
 * receiver, registered against an activity, calls changeInternetConnection. That method builds an
 * identifier for the current network and compares it, together with the VPN state, against values
 * kept in preferences. On a change it stores the new values, and then either a tablet activity
 * shows its own message or a network-changed live event is posted. The Wi-Fi and cellular queries
 * read ConnectivityManager directly and keep no state.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import tv.caldalin.android.lime.mobile.event.LiveEvent;
import tv.caldalin.android.lime.mobile.event.LiveEvents;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ConnectNetworkManager {

    /**
     * Runs for every connectivity broadcast, including ones that leave the stored network identity
     * unchanged; changeInternetConnection filters those out.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (changeInternetConnection(context)) {
                AppCompatActivity activity = ConnectNetworkManager.this.activity.get();
                if (activity instanceof BaseTabletActivity) {
                    // A tablet activity that returns true from showMessageChangeNetworkConnection
                    // takes over handling, and no event is posted. Any other activity, including a
                    // collected one (null fails instanceof), gets the event.
                    if (!((BaseTabletActivity) activity).showMessageChangeNetworkConnection()){
                        fireEventNetworkChanged();
                    }
                } else {
                    fireEventNetworkChanged();
                }
            }
        }
    };

    /**
     * Weak so the receiver does not keep a finished activity alive.
     */
    private WeakReference<AppCompatActivity> activity;

    public ConnectNetworkManager() {

    }

    private void fireEventNetworkChanged() {
        LiveEvents.eventCheckNetworkChanged.setValue(new LiveEvent<>(true));
    }

    /**
     * The single receiver instance held in networkReceiver is registered here, so this call must
     * be paired with unregisterReceiver on the same activity.
     */
    public void registerReceiver(AppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }

    public void unregisterReceiver(AppCompatActivity activity) {
        if (activity != null && this.networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            this.activity = null;
        }
    }

    /**
     * Reports whether the Wi-Fi network is connected, whether or not it is the active network.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }

    /**
     * Before Android M it uses the Wi-Fi NetworkInfo. From M on it asks whether the active network
     * carries Wi-Fi transport, so a device with Wi-Fi up but another network active reports false.
     */
    public boolean isWifiConnected2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWiFi = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWiFi = activeNetwork != null && activeNetwork.isConnected();
        } else {
            Network n = connectivityManager.getActiveNetwork();
            if (n != null) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                if (nc != null) {
                    isWiFi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        }
        return isWiFi;
    }

    /**
     * Uses the same approach as isWifiConnected2, applied to the cellular transport.
     */
    public boolean isCellularConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            connected = activeNetwork != null && activeNetwork.isConnected();
        } else {
            Network n = connectivityManager.getActiveNetwork();
            if (n != null) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);

                if (nc != null)
                    connected = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }
        return connected;
    }

    /**
     * Returns true only when something changed and was saved: the network id differs from the
     * stored one, or the VPN flag flipped.
     */
    public boolean changeInternetConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mCellular = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mVPN = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mVPN = connManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            }
            // Stays empty when disconnected or when no address is found. An empty id never counts
            // as a change.
            String networkID = "";

            boolean wiFi = mWifi != null && mWifi.isConnected();
            boolean cellular = mCellular != null && mCellular.isConnected();
            boolean vpn = mVPN != null && mVPN.isConnected();

            // Wi-Fi wins when both Wi-Fi and cellular are up. Its id is the raw integer IPv4
            // address from WifiInfo, written as a decimal string, with 0 treated as unknown.
            if (wiFi) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
                int ipAddress = 0;
                if (wifiInfo != null) ipAddress = wifiInfo.getIpAddress();
                if (ipAddress!=0) networkID = String.valueOf(ipAddress);

                System.out.println("ConnectNetworkManager: WiFi address is " + Formatter.formatIpAddress(ipAddress));
                System.out.println("ConnectNetworkManager: Vpn connection "+ vpn);
            } else if (cellular) {
                // For cellular, the id is whatever getLocalIpAddress returns; an empty result
                // counts as no id.
                String ipAddress = getLocalIpAddress();
                networkID = ipAddress;
                System.out.println("ConnectNetworkManager: Mobile address is " + ipAddress);
                System.out.println("ConnectNetworkManager: Vpn connection " + vpn);
            } else
                System.out.println("ConnectNetworkManager: Network disconnect");

            boolean vpnPref = PreferenceUtils.getBoolean("key_network_vpn", false);
            String networkIDPref = PreferenceUtils.getString("key_network_id", "");

            // Example: the stored id is "100" and vpn is false. Joining a network whose id is
            // "200" without VPN stores "200" and returns true. A disconnect yields "", and with
            // vpn still false it returns false and leaves "100" stored, so reconnecting to that
            // same network is not reported.
            if ((!TextUtils.isEmpty(networkID) && !networkID.equals(networkIDPref)) || vpn != vpnPref) {
                PreferenceUtils.putBoolean("key_network_vpn", vpn);
                PreferenceUtils.putString("key_network_id", networkID);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-loopback address across all interfaces, in enumeration order. It may
     * be IPv4 or IPv6 and need not come from the cellular interface. Returns "" when there is none
     * or enumeration fails.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("ConnectNetworkManager: ERROR Obtaining IP");
            return "";
        }
        System.out.println("ConnectNetworkManager: No IP Available");
        return "";
    }
}
