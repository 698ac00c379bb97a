/*
 * Resumes JPush delivery when Wi-Fi or network connectivity changes, provided the stored "isPush"
 * preference is empty or "true". onReceive reads the preference afresh on each broadcast, then
 * tests the intent's action against three actions in turn; an intent carries one action, so at
 * most one block does anything. Every case that reacts, connect or disconnect alike, makes the
 * same resumePush call, and the cases differ only in what they log. getConnectionType supplies the
 * label for those log lines.
 */
package cn.lc.stats.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemUtils;

/**
 * @ClassName: 描述: 网络监听广播 NetWorkReceiver
 */
public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Only "" and "true" allow resuming, so a stored "false", or null, blocks every branch below.
     */
    private String isPush;

    /**
     * 描述：获取连接类型.
     * <p>
     * type 网络类型
     *
     * @return String
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isPush = SystemUtils.getSharedPreferences(context, "isPush");
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {// wifi连接上与否
            // The default 0 equals WIFI_STATE_DISABLING, so an intent without the extra is treated
            // as Wi-Fi turning off and resumes push.
            int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.i("FFF", "wifi状态" + status);
            switch (status) {
                case WifiManager.WIFI_STATE_DISABLED:
                    if ("".equals(isPush) || "true".equals(isPush)) {
                        JPushInterface.resumePush(context);
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    if ("".equals(isPush) || "true".equals(isPush)) {
                        JPushInterface.resumePush(context);
                    }
                    break;
                // Wi-Fi being enabled or enabling, and unknown states, leave push untouched.
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:

                    break;
            }

        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            boolean isConnected = false;
            // Without EXTRA_NETWORK_INFO the whole block is skipped and nothing is resumed for
            // this broadcast.
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                android.net.NetworkInfo networkInfo = (android.net.NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
                Log.i("FFF", "isConnected是否连接" + isConnected);
                // Both outcomes make the same call; isConnected is only logged.
                if (isConnected) {
                    if ("".equals(isPush) || "true".equals(isPush)) {
                        JPushInterface.resumePush(context);
                    }
                } else {
                    if ("".equals(isPush) || "true".equals(isPush)) {
                        JPushInterface.resumePush(context);
                    }
                }
            }

        }
        //如果相等的话就说明网络状态发生了变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // Example: mobile data connected and available logs "网络数据连上" and resumes; a
                // connected type other than Wi-Fi or mobile matches neither branch and does
                // nothing.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("FFF", getConnectionType(info.getType()) + "连上");
                        if ("".equals(isPush) || "true".equals(isPush)) {
                            JPushInterface.resumePush(context);
                        }
                    }
                } else {
                    // Any state other than connected-and-available, of any network type, is logged
                    // as a disconnect and also resumes push.
                    Log.i("FFF", getConnectionType(info.getType()) + "断开");
                    if ("".equals(isPush) || "true".equals(isPush)) {
                        JPushInterface.resumePush(context);
                    }
                }
            }
        }
    }
}
