/*
 * Backs the settings screen. It inflates its own layout once in onCreate, wires eight option rows
 * to a single click dispatcher, and reads and writes string flags through SystemUtils shared
 * preferences. Row clicks are routed by view id to helpers that open an activity, show a dialog,
 * clear caches or start the update check. The push switch is restored from the "isPush" flag
 * before its listener is attached, and from then on it keeps that flag and the JPush service in
 * step. The drawer fields are looked up in the host activity, so that activity's layout must
 * already hold them when onCreate runs.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.util.UpdataApk;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.FeedBackActivity;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SoftwareActivity;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.UpdatePasswordActivity;
import cn.lc.stats.app.ui.custom.switchbtn.SwitchButton;

import java.io.File;

public class InstallFragment extends Fragment {

    /**
     * Inflated once in onCreate and returned unchanged by onCreateView. initView finds every row
     * inside it.
     */
    private View view;

    /**
     * Found in the host activity rather than in this fragment's view. Only the drawer toggle below
     * reads these two fields.
     */
    private FrameLayout stats_home_left_layout = null;
    private DrawerLayout stats_home_drawerLayout = null;

    private FrameLayout stats_more_function_1 = null;
    private FrameLayout stats_more_function_2 = null;
    private FrameLayout stats_more_function_3 = null;
    private FrameLayout stats_more_function_4 = null;
    private FrameLayout stats_more_function_5 = null;
    private FrameLayout stats_more_function_6 = null;
    private FrameLayout stats_more_function_7 = null;
    private FrameLayout stats_more_function_8 = null;
    private TextView stats_more_function_tv_7 = null;
    private SwitchButton stats_more_function_check_4 =null;
    /**
     * The current font-size choice, from 0 to 2. showSize reloads it from the "sizeindex"
     * preference each time it runs, so -1 is only the value before the first dialog.
     */
    private int sizeIndex = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开或关闭左侧菜单
     */
    private View.OnClickListener showLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles on the drawer's current state: an open drawer is closed and a closed one is
            // opened.
            if (stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)) {
                stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
            } else {
                stats_home_drawerLayout.openDrawer(stats_home_left_layout);
            }
        }
    };

    /**
     * 搜索点击事件
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), SearchActivity.class);
            startActivity(i);
        }
    };

    private View.OnClickListener functionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked row's id. stats_more_function_4 has no case, so its click
            // falls to default and does nothing here; its switch handles its own changes.
            switch (v.getId()) {
                case R.id.stats_more_function_1:
                    goUpdatePwdActivity();
                    break;
                case R.id.stats_more_function_2:
                    goLogoutActivity();
                    break;
                case R.id.stats_more_function_3:
                    goFeedBackActivity();
                    break;
                case R.id.stats_more_function_5:
                    showSize();
                    break;
                case R.id.stats_more_function_6:
                    clear();
                    break;
                case R.id.stats_more_function_7:
                    checkApk();
                    break;
                case R.id.stats_more_function_8:
                    goSoftWare();
                    break;
                default:

                    break;
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent because no container exists yet in onCreate, so the layout
        // root's own layout params are not applied. initView must run after this line because it
        // searches this view.
        view = getActivity().getLayoutInflater().inflate(R.layout.stats_home_install_layout, null);

        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating here, so the container and
        // inflater arguments go unused.
        return view;
    }


    private void initView() {
        //获取左侧菜单
        stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.stats_home_drawerLayout);
        stats_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.stats_home_left_layout);


        //更多设置
        stats_more_function_1 = (FrameLayout) view.findViewById(R.id.stats_more_function_1);
        stats_more_function_2 = (FrameLayout) view.findViewById(R.id.stats_more_function_2);
        stats_more_function_3 = (FrameLayout) view.findViewById(R.id.stats_more_function_3);
        stats_more_function_4 = (FrameLayout) view.findViewById(R.id.stats_more_function_4);
        stats_more_function_5 = (FrameLayout) view.findViewById(R.id.stats_more_function_5);
        stats_more_function_6 = (FrameLayout) view.findViewById(R.id.stats_more_function_6);
        stats_more_function_7 = (FrameLayout) view.findViewById(R.id.stats_more_function_7);
        stats_more_function_8 = (FrameLayout) view.findViewById(R.id.stats_more_function_8);


        stats_more_function_tv_7 = (TextView) view.findViewById(R.id.stats_more_function_tv_7);


        stats_more_function_check_4 = (SwitchButton) view.findViewById(R.id.stats_more_function_check_4);


        stats_more_function_1.setOnClickListener(functionOnClickListener);
        stats_more_function_2.setOnClickListener(functionOnClickListener);
        stats_more_function_3.setOnClickListener(functionOnClickListener);
        stats_more_function_4.setOnClickListener(functionOnClickListener);
        stats_more_function_5.setOnClickListener(functionOnClickListener);
        stats_more_function_6.setOnClickListener(functionOnClickListener);
        stats_more_function_7.setOnClickListener(functionOnClickListener);
        stats_more_function_8.setOnClickListener(functionOnClickListener);
        // Shows the stored "appversion" string in the label. A stored value x makes the row read
        // 检测更新(x).
        stats_more_function_tv_7.setText("检测更新(" + SystemUtils.getSharedPreferences(getActivity(), "appversion") + ")");


        //判断消息推送是否开启
        if (!(SystemUtils.getSharedPreferences(getActivity(), "isPush").equals("false"))) {
            stats_more_function_check_4.setChecked(true);
        } else {
            stats_more_function_check_4.setChecked(false);
        }


        stats_more_function_check_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the new flag before starting or stopping JPush, so the next
                // initView reads the choice the user made last.
                if (isChecked) {
                    Toast.makeText(getActivity(), "消息推送已开启", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(getActivity(), "isPush", "true");
                    JPushInterface.init(getActivity());
                } else {
                    Toast.makeText(getActivity(), "消息推送已关闭", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(getActivity(), "isPush", "false");
                    JPushInterface.stopPush(getActivity());
                }
            }
        });

    }

    /**
     * 修改密码
     */
    private void goUpdatePwdActivity() {
        Intent i = new Intent(getActivity(), UpdatePasswordActivity.class);
        startActivity(i);
    }

    /**
     * 注销用户
     */

    private void goLogoutActivity() {
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity());
        logoutDialog.setMessage("请确认是否注销用户？");
        logoutDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        logoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blanks the session ids in SystemConfig and sets both auto-login flags to "false"
                // before the login screen starts.
                SystemConfig.SID = "";
                SystemConfig.UID = "";
                SystemUtils.setSharedPreferences(getContext(), "autouserlogin","false");
                SystemUtils.setSharedPreferences(getContext(), "autosyslogin","false");
                Intent i = new Intent(getActivity(), SystemLoginActivity.class);
                startActivity(i);
                // Finishing the host activity removes this screen from the back stack, so pressing
                // back on the login screen does not return here.
                getActivity().finish();
            }
        });

        logoutDialog.show();
    }

    /**
     * 意见反馈
     */
    private void goFeedBackActivity() {
        Intent i = new Intent(getActivity(), FeedBackActivity.class);
        startActivity(i);
    }

    private void goSoftWare() {
        Intent i = new Intent(getActivity(), SoftwareActivity.class);
        startActivity(i);
    }





    /**
     * 清除缓存
     */
    private void clear() {
        // Deletes the entries inside the internal cache directory, folders with their contents,
        // then the directory itself.
        File file = getActivity().getCacheDir();

        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                SystemUtils.delete(item);
            }
            file.delete();
        }

        // The external cache is touched only while external storage is mounted.
        // getExternalCacheDir can still return null, and the next check covers that case.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = getActivity().getApplicationContext()
                    .getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()
                    && externalCacheDir.isDirectory()) {
                for (File item : externalCacheDir.listFiles()) {
                    SystemUtils.delete(item);
                }
                externalCacheDir.delete();
            }
        }

        // deleteDatabase returns false rather than throwing when a named database does not exist,
        // so repeated clicks run these four calls without error.
        getActivity().deleteDatabase("filedownlog");
        getActivity().deleteDatabase("filedown");
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCache.db");


        // The toast appears whatever the deletes returned, because none of their results are
        // checked.
        Toast.makeText(getActivity(), "缓存已清理", Toast.LENGTH_LONG).show();
    }

    /**
     * 检测更新
     */
    private void checkApk() {
        // Passes the stored "appversion" string, the same value shown in the row label, to
        // UpdataApk and then calls update().
        UpdataApk apk = new UpdataApk(getActivity(), SystemUtils.getSharedPreferences(getActivity(), "appversion"), 0);
        apk.update();
    }

    /**
     * 设置字体大小
     */
    private void showSize() {
        // Restores the saved choice, and an empty "sizeindex" preselects index 0. The click
        // handler below writes only "0", "1" or "2", so parseInt sees one of those unless the key
        // is written elsewhere.
        if(!(SystemUtils.getSharedPreferences(getActivity(),"sizeindex").equals(""))){
            sizeIndex = Integer.parseInt(SystemUtils.getSharedPreferences(getActivity(),"sizeindex"));
        }else{
            sizeIndex = 0;
        }


        final String[] sizeItems = {"小号","中号","大号"};
        AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity());
        dialog.setSingleChoiceItems(sizeItems, this.sizeIndex, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice stores its label and index as a pair. For example, tapping 大号 (which
                // = 2) writes textsize "大号" and sizeindex "2", so the next showSize preselects the
                // third item. The dialog is closed right after the write.
                sizeIndex = which;
                if(sizeIndex == 0){
                    SystemUtils.setSharedPreferences(getActivity(), "textsize", "小号");
                    SystemUtils.setSharedPreferences(getActivity(), "sizeindex", "0");

                }
                if(sizeIndex == 1){
                    SystemUtils.setSharedPreferences(getActivity(), "textsize", "中号");
                    SystemUtils.setSharedPreferences(getActivity(), "sizeindex", "1");

                }

                if(sizeIndex == 2){
                    SystemUtils.setSharedPreferences(getActivity(), "textsize", "大号");
                    SystemUtils.setSharedPreferences(getActivity(), "sizeindex", "2");
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }



    /**
     * The lifecycle overrides from here on only call super and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
