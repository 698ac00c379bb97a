/*
 * Static helpers that an Android app calls with a Context, Activity, Application or Service. They
 * query the package manager and the connectivity, telephony and display services, read an image's
 * size from its file name, send links either into a WebView or to another app, delete file trees,
 * and read and write string settings. No method keeps state between calls. Everything lives in the
 * system services or in the private preferences file named sysConfig. Every setSharedPreferences
 * and getSharedPreferences overload uses that same file, so a value saved through one receiver
 * type can be read through any other.
 */
package cn.lc.stats.app.common.constant;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.WebView;

import cn.lc.stats.app.ui.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods, so callers never need an instance.
 */
public class SystemUtils
{

    /**
     * 获取应用程序版本信息
     * 
     * @return String 返回应用的版本信息
     */
    public static String getVersionName(String packageName, Context context)
    {
        // Stays null when getPackageInfo throws, for example NameNotFoundException for a package
        // that is not installed, so callers must handle a null result.
        String strVersionName = null;
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            strVersionName = info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strVersionName;
    }

    /**
     * 判断网络的类型
     * 
     * @return int 1为wifi 2为移动网络 3为没有网络
     */
    public static int getNetWorkType(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Starts at 0 and keeps that value when a network is connected but its type name is
        // neither WIFI nor MOBILE, so callers can get 0 as well as the documented 1, 2 and 3.
        int mNetWorkType = 0;
        if (networkInfo != null && networkInfo.isConnected())
        {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI"))
                mNetWorkType = 1;
            else if (type.equalsIgnoreCase("MOBILE"))
                mNetWorkType = 2;
        }
        else
        {
            // Reached both when there is no active network and when one exists but is not
            // connected yet.
            mNetWorkType = 3;
        }

        return mNetWorkType;
    }

    /**
     * Reads the icon of an APK file that need not be installed, returning null when the archive
     * cannot be parsed or when loading the icon runs out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null)
        {
            ApplicationInfo appInfo = info.applicationInfo;
            // Package info parsed from an archive does not point its ApplicationInfo at the file,
            // so both source paths are set to apkPath; loadIcon needs them to open that archive's
            // resources.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try
            {
                // An OutOfMemoryError while decoding the icon is logged and turns into a null
                // result instead of ending the app.
                return appInfo.loadIcon(pm);
            }
            catch (OutOfMemoryError e)
            {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * 通过下载好的APK文件获取到APk的VersionName,VersionCode,和packgeName
     */
    public static Map<String, Object> getUninstallAPKInfo(Context context, String path)
    {
        // Returned empty, never null, when the file cannot be parsed as a package, so callers
        // should test for the keys rather than for null.
        Map<String, Object> map = new HashMap<String, Object>();
        PackageInfo pakinfo = context.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (pakinfo != null)
        {
            ApplicationInfo appinfo = pakinfo.applicationInfo;
            String versionName = pakinfo.versionName;
            String pakName = appinfo.packageName;
            int versionCode = pakinfo.versionCode;
            map.put("versionName", versionName);
            map.put("pakName", pakName);
            // Stored as a boxed Integer while the other two values are Strings, so readers must
            // cast each value accordingly.
            map.put("versionCode", versionCode);
        }
        return map;
    }

    /**
     * 判断网络是否是可用
     */
    public static boolean checkNet(Activity activity, Context context)
    {

        boolean b = true;

        ConnectivityManager manager = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        // isAvailable is tested, not isConnected, so a network that could connect but has not yet
        // counts as usable here, while getNetWorkType treats it as no network.
        if (networkinfo == null || !networkinfo.isAvailable())
        {
            // 没有找到网络
            b = false;

        }
        return b;

    }

    /**
     * 获取手机的信息
     */
    public static String getMobileInfo(String key, Activity ac)

    {

        // All five values are read on every call, though only the one under key is returned. A key
        // that is not one of the SystemConfig.MobileInfo names gives null. Reading telephony
        // identifiers needs the phone state permission and the Wi-Fi info needs the Wi-Fi state
        // permission; no exception is caught here.
        Map<String, String> map = new HashMap<String, String>();

        // 取手机的imei 和 手机的mac地址(mac地址需要有wifi功能
        TelephonyManager tm = (TelephonyManager) ac.getBaseContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // 手机的IMEI

        map.put(SystemConfig.MobileInfo.DeviceId, tm.getDeviceId());

        map.put(SystemConfig.MobileInfo.MAC, info.getMacAddress());

        map.put(SystemConfig.MobileInfo.SubscriberId, tm.getSubscriberId());

        map.put(SystemConfig.MobileInfo.SimSerialNumber, tm.getSimSerialNumber());

        map.put(SystemConfig.MobileInfo.BuildName, Build.MODEL);

        return map.get(key);

    }

    /**
     * 从图片路径获取图片的相关真实信息
     */
    public static String[] getImagePX(String s)
    {
        String[] px = null;
        try
        {
            // Expects a name ending in _height_width.jpg. For pic_300_400.jpg, s1 is pic_300,
            // height is 300 and width is 400 once .jpg is stripped. With no underscore,
            // substring(0, -1) throws and the catch returns 640 by 640. With only one underscore,
            // the text before it becomes the height. Values come back as strings and are never
            // checked to be numbers.
            String s1 = s.substring(0, s.lastIndexOf("_"));
            String height = s1.substring(s1.lastIndexOf("_") + 1);
            String width = s.substring(s.lastIndexOf("_") + 1).replace(".jpg", "");
            px = new String[]
            {
                    height, width
            };
        }
        catch (Exception e)
        {
            px = new String[]
            {
                    "640", "640"
            };
        }
        return px;
    }

    /**
     * Android系统版本号
     */
    public static String getMoblieSDK()
    {
        // Gives the user-visible release string, unlike getMobileLeave, which gives the integer
        // API level used for comparisons such as the one in hasShortCut.
        return Build.VERSION.RELEASE;
    }

    /**
     * Android系统等级号
     */
    public static int getMobileLeave()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断当前应用程序是否创建了快捷键
     */
    public static boolean hasShortCut(Context context)
    {
        boolean isInstallShortcut = false;
        System.out.println(getMobileLeave());
        String url;
        // Below API level 8 the older launcher provider is queried, otherwise the launcher2 one. A
        // launcher with another authority gives a null cursor or no row, and either one reads as
        // no shortcut.
        if (getMobileLeave() < Build.VERSION_CODES.FROYO)
        {
            url = "content://com.android.launcher.settings/favorites?notify=true";
        }
        else
        {
            url = "content://com.android.launcher2.settings/favorites?notify=true";
        }

        final ContentResolver cr = context.getContentResolver();
        // Matches shortcuts whose title equals the app_name string, so a shortcut stored under
        // another label is not found.
        Cursor c = cr.query(Uri.parse(url), null, "title=?",
                new String[]
                { context.getString(R.string.app_name) }, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                isInstallShortcut = true;
            }
            // Only whether a first row exists matters, and the cursor is closed once that is
            // known.
            c.close();
        }

        return isInstallShortcut;

    }

    /**
     * 检查是否存在app
     */
    public static boolean checkApkExist(Context context, String packageName)
    {
        // Null or empty names return false at once, without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try
        {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but whose data was
            // kept, so those count as existing. Only NameNotFoundException means the package is
            // absent.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * 赋值到剪切板
     */

    @SuppressWarnings("deprecation")
    public static void copyString(Context context, String str)
    {

        // The clipboard service is cast to the older android.text.ClipboardManager, which the
        // newer class extends, so setText works on both. It replaces whatever the clipboard held.
        ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 放置数据
        c.setText(str);
    }

    /**
     * Loads a link in the page when it is on the host of home, so that only that host's pages get
     * the page's bridges; any other link goes to the browser.
     */
    public static void openLink(Activity ac, WebView view, String url, String home)
    {
        // getHost is null for links without an authority, such as relative or mailto links, and
        // those take the external-app path. The host test ignores case. A home without a host
        // never matches, because equalsIgnoreCase(null) is false.
        String host = Uri.parse(url).getHost();
        if (host != null && host.equalsIgnoreCase(Uri.parse(home).getHost())) {
            view.loadUrl(url);
        } else {
            try {
                // Started from the Activity, so no new-task flag is needed. If no app can handle
                // the link, ActivityNotFoundException is only printed and nothing opens.
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds: File.delete alone fails on a folder that is
     * not empty.
     */
    public static void delete(File file)
    {
        // listFiles returns null for a plain file or an unreadable folder, so the loop is skipped
        // and only delete is tried. Children are removed first so the folder is empty when its own
        // delete runs. Nothing is returned, so callers must check exists() to learn the outcome.
        File[] items = file.listFiles();
        for (int i = 0; items != null && i < items.length; i++) {
            delete(items[i]);
        }
        file.delete();
    }

    /**
     * 获取app的签名
     */
    public static void getSingInfo(Activity ac)
    {
        try
        {
            // Looks up a fixed package name, not the caller's own, and uses only its first signing
            // certificate. A missing package or an empty signature array ends in an exception that
            // is printed and swallowed.
            PackageInfo packageInfo = ac.getPackageManager().getPackageInfo("cn.cc1w.app.ui",
                    PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];
            parseSignature(sign.toByteArray());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the signature bytes as an X.509 certificate, prints its public key and serial number
     * to standard output and also logs the serial. A decoding failure is only printed, and nothing
     * is returned to the caller.
     */
    private static void parseSignature(byte[] signature)
    {
        try
        {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            String pubKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();
            System.out.println("pubKey:" + pubKey);
            System.out.println("signNumber:" + signNumber);
            Log.e("sign", signNumber);
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 创建系统文件夹
     */
    public static void createSystemFiles(Context c)
    {
        // Both paths are absolute and fixed. mkdirs creates any missing parents, so the second
        // entry would also make the first, and an existing folder is left as it is.
        String[] s =
        {
                "/mnt/sdcard/数据临沧/", "/mnt/sdcard/数据临沧/resources/"
        };
        for (int i = 0; i < s.length; i++)
        {
            File file = new File(s[i]);
            file.mkdirs();
        }
    }

    /**
     * 储存cookie值
     */

    public static boolean setSharedPreferences(Activity ac, String key, String value)
    {
        SharedPreferences sysConfig = ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write reached storage; that is the
        // boolean reported. Every overload below uses this same file name and mode.
        return sysConfig.edit().putString(key, value).commit();
    }

    public static String getSharedPreferences(Activity ac, String key)
    {
        // Returns an empty string both for a key never saved and when reading fails, so callers
        // cannot tell the two cases apart.
        String string = "";
        try
        {
            string = ac.getSharedPreferences("sysConfig",
                    Context.MODE_PRIVATE).getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 储存cookie值
     */
    public static boolean setSharedPreferences(Context c, String key, String value)
    {
        // Context covers Activity, Service and Application. Java still picks the most specific
        // overload, so this one runs only for other Context types.
        SharedPreferences sysConfig = c.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sysConfig.edit().putString(key, value).commit();
    }

    public static String getSharedPreferences(Context c, String key)
    {
        // Same empty-string fallback as the other getters.
        String string = "";
        try
        {
            string = c.getSharedPreferences("sysConfig",
                    Context.MODE_PRIVATE).getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 读取cookie值
     */
    public static String getSharedPreferences(Application ac, String key)
    {
        String string = "";
        try
        {
            string = ac.getSharedPreferences("sysConfig",
                    Context.MODE_PRIVATE).getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public static boolean setSharedPreferences(Application ac, String key, String value)
    {
        SharedPreferences sysConfig = ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sysConfig.edit().putString(key, value).commit();
    }

    public static String getSharedPreferences(Service ac, String key)
    {
        String string = "";
        try
        {
            string = ac.getSharedPreferences("sysConfig", Context.MODE_PRIVATE)
                    .getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return string;
    }

    public static boolean setSharedPreferences(Service ac, String key, String value)
    {
        SharedPreferences sysConfig = ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sysConfig.edit().putString(key, value).commit();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px dip
     */

    public static int dip2px(Context context, float dipValue)
    {
        // density is the factor from dp to pixels, for example 1.5 on a 240 dpi screen. Adding 0.5
        // before the int cast rounds positive results to the nearest whole number: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp px
     */

    public static int px2dip(Context context, float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 100 px at density 1.5 gives 66.67 + 0.5, which
        // casts to 67.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context)
    {
        // Reflects the current display size for this context's resources, so width and height swap
        // when the orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;

    }
}
