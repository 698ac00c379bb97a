/*
 * A static initializer builds the string table z once, when the class loads. z supplies log tags,
 * log text, a permission suffix, a meta-data key and a class name to the other methods.
 * access$2600 asks PackageManager for services that answer the action JCoreInterface.a_3. It keeps
 * only those in other packages that pass the private check a(PackageManager, String), and returns
 * them as ComponentNames. a(Context, long) only logs and hands its arguments to a new thread
 * running m.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class l {

    /**
     * Holds the 16 strings the static initializer produces; the methods below read it only by
     * fixed index, so the order of slots must stay as built.
     */
    static final String[] z;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[16];
        int slot = 0;
        String encoded = "";
        int step = -1;
        // Each pass of the outer loop handles one entry: the encoded text becomes a char array, is
        // transformed in place, interned and stored at slot; step then chooses the next slot and
        // text.
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // Each char is XORed with a key picked by its position mod 5, so the five
                        // keys repeat along the string: position 0 uses 39, position 6 uses 14
                        // because 6 mod 5 is 1.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 39;
                                break;
                            case 1:
                                key = 14;
                                break;
                            case 2:
                                key = 109;
                                break;
                            case 3:
                                key = 22;
                                break;
                            default:
                                key = 105;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    phase = 1;
                    continue;
                }
                // When pos reaches length, every char has been transformed; interning lets equal
                // results share one String instance.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            decoded[slot] = value;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            decoded[slot] = value;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            decoded[slot] = value;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            decoded[slot] = value;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            decoded[slot] = value;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            decoded[slot] = value;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            decoded[slot] = value;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            decoded[slot] = value;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            decoded[slot] = value;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        // Last entry: slot 15 is filled, and only then is the array assigned to z,
                        // so z is set once, after all 16 slots hold values.
                        case 14:
                            decoded[slot] = value;
                            z = decoded;
                            break outer;
                        // Reached only on the first pass, while step is still -1: it fills slot 0,
                        // then step runs 0 to 14 to fill slots 1 to 15.
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Returns null when context is null or when no service answers the action. Otherwise it
     * returns a list, possibly empty, of the services that pass every filter. For example, if
     * three services resolve and one belongs to cn.jiguang.b.a_2.c_2, that one is left out and at
     * most two are returned.
     */
    static List access$2600(Context context) {
        List result = null;
        d.c(z[2], z[3]);
        if (context == null) {
            d.g(z[2], z[1]);
        } else {
            List<ComponentName> components = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            // queryIntentServices with this implicit intent returns only services whose intent
            // filters declare the action held in JCoreInterface.a_3.
            intent.setAction(JCoreInterface.a_3);
            List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
            if (services != null && services.size() != 0) {
                for (int i = 0; i < services.size(); i++) {
                    ServiceInfo serviceInfo = services.get(i).serviceInfo;
                    String name = serviceInfo.name;
                    String packageName = serviceInfo.packageName;
                    // A service is kept only if its name and package are non-empty, it is exported
                    // and enabled, and its package differs from cn.jiguang.b.a_2.c_2. The package
                    // must also pass the permission, meta-data and service check in
                    // a(PackageManager, String).
                    if (name != null && packageName != null && !TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
                            && !cn.jiguang.b.a_2.c_2.equals(packageName) && a(packageManager, packageName)) {
                        d.c(z[2],
                                new StringBuilder(z[0]).append(packageName).append("").append(name).append("")
                                        .toString());
                        components.add(new ComponentName(packageName, name));
                    }
                }
                // Assigned even when the filter drops every entry, so in that case callers get an
                // empty list, not null.
                result = components;
            }
        }
        return result;
    }

    /**
     * Returns right away; the work runs in m on a new thread. An OutOfMemoryError from creating or
     * starting that thread is caught and logged, not passed to the caller.
     */
    public static void a(Context context, long value) {
        try {
            d.c(z[2], z[15]);
            new Thread(new m(context, value)).start();
        } catch (OutOfMemoryError oom) {
            d.g(z[2], z[14]);
        }
    }

    /**
     * True only when the package holds the permission named packageName + z[6], and its manifest
     * meta-data has a string under z[9] of exactly 24 chars. A service of class z[7] in that
     * package must also resolve. A null manager or an empty package name returns false before any
     * query.
     */
    private static boolean a(PackageManager manager, String packageName) {
        if (manager == null || TextUtils.isEmpty(packageName)) {
            d.c(z[2], z[10]);
            return false;
        }
        boolean result = false;
        try {
            // checkPermission yields PERMISSION_GRANTED or PERMISSION_DENIED. The result is only
            // tested after the log line is written.
            int permission = manager.checkPermission(packageName + z[6], packageName);
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData is not loaded, and the
            // meta-data check could never pass.
            ApplicationInfo info = manager.getApplicationInfo(packageName, 128);
            if (info != null && info.metaData != null) {
                String serKey = info.metaData.getString(z[9]);
                Intent intent = new Intent();
                // setClassName makes the intent explicit, so the query returns an entry only if
                // this package declares that exact service class.
                intent.setClassName(packageName, z[7]);
                List<ResolveInfo> list = manager.queryIntentServices(intent, 0);
                // The log records the permission result, the meta-data value and the
                // resolved-service count, with z[4] in place of the count when the list is null.
                String log = z[12] + permission + z[8] + serKey + z[13] + (list == null ? z[4] : Integer.valueOf(list.size()));
                d.e(z[2], log);
                if (permission == PackageManager.PERMISSION_GRANTED && list != null && list.size() != 0
                        && !TextUtils.isEmpty(serKey) && serKey.length() == 24) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            d.g(z[2], z[5] + packageName);
        } catch (Exception e) {
            d.g(z[2], z[11] + e);
        }
        return result;

    }
}
