/*
 * Constants and shared settings for the stats app: device label, session fields, SharedPreferences
 * key names, success flags, device-info keys, server base, storage paths, endpoint URLs and prompt
 * texts. The URL fields are built from HttpConfig.HTTP when URL is first initialized. If HTTP
 * changes later, URL.reGet() must be called, or the URLs keep the old base.
 */
package cn.lc.stats.app.common.constant;

public class SystemConfig {
    public static final String APPNAME = "";

    /**
     * 设备
     **/
    public static final String DEVICE = "Android";

    /**
     * SID, UID and UNAME are non-final statics, so there is one shared copy per process that any
     * code may read or overwrite.
     */
    public static String SID = "";

    public static String UID = "";

    public static String UNAME = "";

    public static final String CRYPT_KEY = "";

    public static final String CRYPT_VI = "";
    /**
     * db
     **/
    public static final String DB_NAME = "";

    /**
     * A non-static inner class, but its members are compile-time String constants, so
     * SharedPreferencesKey.X is read without any instance. Changing a value makes entries stored
     * under the old key unreachable.
     */
    public class SharedPreferencesKey {
        public static final String SID = "";
        public static final String sid = "";
        //User ID
        public static final String UID = "UID";
        public static final String userid = "userid";
        public static final String loginname = "loginname";
        public static final String loginpwd = "loginpwd";
        public static final String loginkey = "loginkey";
        public static final String longitude = "longitude";
        public static final String latitude = "latitude";
        public static final String deviceid = "deviceid";
        public static final String channelid = "channelid";
        public static final String phone = "phone";
        public static final String devicetype = "devicetype";
        public static final String deviceversion = "deviceversion";
        public static final String devicename = "devicename";
        public static final String devicewidth = "devicewidth";
        public static final String deviceheight = "deviceheight";
        public static final String network = "network";
        public static final String macaddress = "macaddress";
        public static final String appid = "appid";
        public static final String appname = "appname";
        public static final String appversion = "appversion";
        public static final String MaxPic = "";

        public static final String geek = "geek";
        public static final String tags = "tags";
        public static final String city = "city";
        public static final String remembername = "remembername";
        public static final String rememberpwd = "rememberpwd";
        public static final String rememberkey = "rememberkey";
        public static final String autosyslogin = "autosyslogin";
        public static final String autouserlogin = "autouserlogin";

        public static final String function_id = "function_id";
        public static final String function_title = "function_title";
        public static final String function_url = "function_url";
        /**
         * The key string is "dataname", not "function_name", so stored entries use that text.
         */
        public static final String function_name = "dataname";
        public static final String function_type = "function_type";
        public static final String function_height = "function_height";
        public static final String function_address = "function_address";

        public static final String function_push = "function_push";
        public static final String function_target = "function_target";
        public static final String function_push_msg = "function_push_msg";
        public static final String show_title = "show_title";
        public static final String function_month = "function_month";
        public static final String function_year = "function_year";

        public static final String type = "type";
        public static final String sizeindex = "sizeindex";
        public static final String textsize = "textsize";

        public static final String isPush = "isPush";
        public static final String phoneauto = "phoneauto";

        public static final String density = "density";

        public static final String indexList = "indexList";
    }

    /**
     * The flags are the strings "1" and "0", so they must be compared as text, not as numbers.
     */
    public static class SuccessStats {
        public static final String SUCCESS_TRUE = "1";
        public static final String SUCCESS_FALSE = "0";
    }

    /**
     * These fields are not final, so code elsewhere can reassign them at runtime.
     */
    public static class MobileInfo {
        public static String DeviceId = "DeviceId";
        public static String SubscriberId = "SubscriberId";
        public static String SimSerialNumber = "SimSerialNumber";
        public static String BuildName = "BuildName";
        public static String MAC = "MAC";
    }

    /**
     * HTTP_LAN and HTTP_WAN hold the same base here; HTTP selects one of them.
     */
    public static class HttpConfig {
        public static final String HTTP_LAN = "http://203.0.113.10:8090/";

        public static final String HTTP_WAN = "http://203.0.113.10:8090/";

        /**
         * HTTP is the base that every URL field concatenates. It ends with a slash, and most paths
         * are appended without a leading one.
         */
        public static String HTTP = HTTP_LAN;
    }

    public static class AndroidConfig {
        public static final String ASSETS = "file:///android_asset/";

        //SDCARD Path : /mnt/sdcard/
        public static final String SDPATH = "/mnt/sdcard/";
        public static final String FILEPATH = "";
        //Path Details
        public static final String FILEREBG = "/mnt/sdcard/数据临沧/图片下载/";
        public static final String FILERESOURCES = "/mnt/sdcard/数据临沧/resources/";
        public static final String FILECONFIG = "/mnt/sdcard/数据临沧/config/";
        public static final String FILEREHEADIMG = "/mnt/sdcard/数据临沧/headimg/";
        public static final String FILEPLUGIN = "/mnt/sdcard/数据临沧/plugin/";
        /**
         * Evaluates to "/mnt/sdcard/lcstatus/", while UPLOADING is only the relative "lcstatus/".
         */
        public static final String DOWNLOADING = SDPATH + "lcstatus/";

        //上传
        public static final String UPLOADING = "lcstatus/";
    }

    /**
     * Each field is computed once, at class initialization, from whatever HttpConfig.HTTP holds at
     * that moment.
     */
    public static class URL {

        //登陆
        public static String userLogin = HttpConfig.HTTP + "Member/Public/userLogin";
        public static String systemLogin = HttpConfig.HTTP + "Member/Public/systemLogin";
        public static String phoneLogin = HttpConfig.HTTP + "Member/CheckPhone/index";
        //我的
        public static String suggest = HttpConfig.HTTP + "Member/MemCenter/suggest";
        public static String softs = HttpConfig.HTTP + "Member/MemCenter/softExplain";
        public static String KeyMemCenter = HttpConfig.HTTP + "Member/MemCenter";
        public static String UpdateAPK = HttpConfig.HTTP + "Member/MemCenter/checkNew";
        public static String tkidCheck = HttpConfig.HTTP + "Member/SubmitPhone/index";
        public static String addUser = HttpConfig.HTTP + "/Member/Geek/index";
        public static String updatePassword = HttpConfig.HTTP + "Member/MemCenter/myInfo";
        public static String getColumn = HttpConfig.HTTP + "Member/Index";
        public static String getYNSJ = HttpConfig.HTTP + "Member/Index/cateList/id/23/areaid/0";
        public static String getLCSJ = HttpConfig.HTTP + "Member/Index/cateList/id/554";
        public static String getXSSJ = HttpConfig.HTTP + "Member/Index/cateList/id/557/areaid/0";
        public static String getSelectYear = HttpConfig.HTTP + "/index.php/Member/Index/getSelectYear";

        public static String searchList = HttpConfig.HTTP + "Member/Index/searchList";
        public static String hotkey = HttpConfig.HTTP + "Member/Index/hotKey";
        public static String itemList = HttpConfig.HTTP + "/index.php/Member/Index/itemList";
        public static String searchNotice = HttpConfig.HTTP + "Member/Index/searchNotice";

        /**
         * Rebuilds every endpoint from the current HttpConfig.HTTP. For example, after HTTP is set
         * to HTTP_WAN, userLogin becomes HTTP_WAN + "Member/Public/userLogin" only once this runs.
         * A new endpoint must be added both as a field initializer and here.
         */
        public static void reGet() {
            userLogin = HttpConfig.HTTP + "Member/Public/userLogin";
            systemLogin = HttpConfig.HTTP + "Member/Public/systemLogin";
            phoneLogin = HttpConfig.HTTP + "Member/CheckPhone/index";

            //我的
            suggest = HttpConfig.HTTP + "Member/MemCenter/suggest";
            softs = HttpConfig.HTTP + "Member/MemCenter/softExplain";
            KeyMemCenter = HttpConfig.HTTP + "Member/MemCenter";
            UpdateAPK = HttpConfig.HTTP + "Member/MemCenter/checkNew";
            tkidCheck = HttpConfig.HTTP + "Member/SubmitPhone/index";
            addUser = HttpConfig.HTTP + "/Member/Geek/index";
            updatePassword = HttpConfig.HTTP + "Member/MemCenter/myInfo";
            getColumn = HttpConfig.HTTP + "Member/Index";
            getYNSJ = HttpConfig.HTTP + "Member/Index/cateList/id/23/areaid/0";
            getLCSJ = HttpConfig.HTTP + "Member/Index/cateList/id/554";
            getXSSJ = HttpConfig.HTTP + "Member/Index/cateList/id/557/areaid/0";
            getSelectYear = HttpConfig.HTTP + "/index.php/Member/Index/getSelectYear";

            searchList = HttpConfig.HTTP + "Member/Index/searchList";
            hotkey = HttpConfig.HTTP + "Member/Index/hotKey";
            itemList = HttpConfig.HTTP + "/index.php/Member/Index/itemList";
            searchNotice = HttpConfig.HTTP + "Member/Index/searchNotice";
        }
    }

    /**
     * Prompt texts: TP2 asks the user to check network settings, TP_USER_NAME_NULL asks for a
     * username, TP_SYS_PWD_NULL asks for the system public key.
     */
    public static class Tip {

        public static final String TP1 = "";

        public static final String TP2 = "无法连接到网络，请检查网络设置";

        public static final String TP3 = "";

        public static final String TP_USER_NAME_NULL = "请输入用户名";

        public static final String TP_USER_PWD_NULL = "";

        public static final String TP_SYS_PWD_NULL = "请输入系统公匙";
    }
}
