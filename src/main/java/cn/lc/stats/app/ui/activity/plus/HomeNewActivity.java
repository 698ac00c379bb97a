/*
 * Home screen that wires up the rest of the app: a four-page ViewPager driven by a bottom tab bar,
 * a start-side navigation drawer of settings actions, a push on/off switch, and a two-press back
 * exit. In onCreate the order matters: the bottom bar and pager are built first, then the drawer
 * and floating buttons are looked up, then initView injects the drawer rows, attaches listeners
 * and starts push and the services. Shared preferences carry the state between runs, such as push
 * enabled, font size index, the geek flag and login flags. The field isExit and mHandler together
 * form a three-second window for the second back press.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.constant.SystemUtils;
import cn.lc.stats.app.common.entity.PushEntity;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.common.util.UpdataApk;
import cn.lc.stats.app.receiver.NetWorkReceiver;
import cn.lc.stats.app.service.LocalService;
import cn.lc.stats.app.service.RomotoService;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.activity.FeedBackActivity;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SoftwareActivity;
import cn.lc.stats.app.ui.activity.SystemLoginActivity;
import cn.lc.stats.app.ui.activity.UpdatePasswordActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：首页面
 */
@SuppressWarnings("deprecation")
public class HomeNewActivity extends AppCompatActivity {
    /**
     * Value of the "function_push" extra from the launching intent; when it is not null or empty,
     * initView hands it to pushToGo.
     */
    private String push = "";
    private FragmentTabHost tbh;
    private Intent intent;
    private DrawerLayout stats_home_drawerLayout;
    private ActionBarDrawerToggle abdToggle;
    /**
     * True only during the three seconds after a first back press; ToQuitTheApp sets it and
     * mHandler clears it.
     */
    private boolean isExit = false;
    private Switch switchPush;
    /**
     * Selected font size index. It stays -1 until showSize first loads it from the "sizeindex"
     * preference.
     */
    private int sizeIndex = -1;
    @ViewInject(R.id.stats_index_left_layout_updatepwd)
    private LinearLayout stats_index_left_layout_updatepwd;//修改密码
    @ViewInject(R.id.stats_index_left_layout_updateapk)
    private LinearLayout stats_index_left_layout_updateapk;//检测更新
    /**
     * Label of the update row; initView appends the stored app version to it.
     */
    @ViewInject(R.id.stats_more_function_tv_7)
    private TextView stats_more_function_tv_7;
    @ViewInject(R.id.stats_index_left_layout_explan)
    private LinearLayout stats_index_left_layout_explan;//软件说明
    @ViewInject(R.id.stats_index_left_layout_cache)
    private LinearLayout stats_index_left_layout_cache;//清理缓存
    @ViewInject(R.id.stats_index_left_layout_font)
    private LinearLayout stats_index_left_layout_font;// 字体
    @ViewInject(R.id.stats_index_left_layout_feedback)
    private LinearLayout stats_index_left_layout_feedback;//意见反馈
    @ViewInject(R.id.stats_index_left_layout_logout)
    private LinearLayout stats_index_left_layout_logout;//登出
    @ViewInject(R.id.stats_index_left_layout_geek)
    private LinearLayout stats_index_left_layout_geek;//极客
    private ButtonFloatSmall btnFb;//反馈
    /**
     * Cached "isPush" preference. ToQuitTheApp reloads it before it decides.
     */
    private String isPush;
    private ViewPager stats_home_content_layout;
    /**
     * Pages in tab order: index 0 to 3 line up with the four bottom buttons and with the cases of
     * setCheckView.
     */
    private List<Fragment> listPage = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Stays null until netWorkChange registers a receiver; that null check is what stops a second
     * registration.
     */
    private NetWorkReceiver netWorkReceiver;

    //底部按钮
    private FrameLayout home_foot_layout1, home_foot_layout2, home_foot_layout3, home_foot_layout4;
    private TextView home_foot_tv1, home_foot_tv2, home_foot_tv3, home_foot_tv4;
    private ImageView home_foot_img1, home_foot_img2, home_foot_img3, home_foot_img4;
    @ViewInject(R.id.home_foot_line_img1)
    private View home_foot_line_img1;
    @ViewInject(R.id.home_foot_line_img2)
    private View home_foot_line_img2;
    @ViewInject(R.id.home_foot_line_img3)
    private View home_foot_line_img3;
    @ViewInject(R.id.home_foot_line_img4)
    private View home_foot_line_img4;
    /**
     * The four pages built in inintCenterView. fragment3 is the only one the activity calls into,
     * to refresh it when its tab is tapped.
     */
    MainFragment fragment1 ;
    DataFragment fragment2 ;
    FavFragment fragment3 ;
    InstallFragment fragment4 ;
    /**
     * 退出按钮
     */
    private ImageView imgExit;

    //侧滑按钮点击事件
    private android.view.View.OnClickListener functionOnClickListener = new android.view.View.OnClickListener() {
        // Every click closes the drawer first, including the floating feedback and exit buttons,
        // which are not drawer rows; closing a drawer that is already shut has no effect.
        public void onClick(View v) {
            stats_home_drawerLayout.closeDrawer(Gravity.START);
            switch (v.getId()) {
                case R.id.stats_index_left_layout_feedback://意见反馈
                    goFeedBackActivity();
                    break;
                case R.id.stats_index_left_layout_logout://首页注销按钮
                    goLogoutActivity();
                    break;
                case R.id.stats_index_left_layout_updatepwd://首页修改密码功能
                    goUpdatePwdActivity();
                    break;
                case R.id.stats_index_left_layout_geek://极客
                    // This row only has a listener when the "geek" preference is "1", so this case
                    // is reached only then.
                    Intent geekIntent = new Intent(HomeNewActivity.this, WebGeekActivity.class);
                    startActivity(geekIntent);
                    break;
                case R.id.stats_index_left_layout_explan://软件说明
                    goSoftWare();
                    break;
                case R.id.stats_index_left_layout_cache://清理缓存
                    clear();
                    break;
                case R.id.stats_index_left_layout_updateapk://检测更新
                    checkApk();
                    break;
                case R.id.stats_index_left_layout_font://字体
                    showSize();
                    break;
                case R.id.btn_fb:    //FeedBackActivity，意见反馈页面
                    goFeedBackActivity();
                    break;
                case R.id.btn_exit: //注销
                    goLogoutActivity();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whatever message arrives, the handler clears isExit. ToQuitTheApp posts one with a 3000 ms
     * delay, which closes the double-press window.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * 底部按钮监听
     */
    private View.OnClickListener footOnClickListener = new View.OnClickListener() {
        // The tab bar is updated before the pager moves. When the page really changes,
        // onPageSelected calls setCheckView again with the same index, so taps and swipes end with
        // the same bar state.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_foot_layout1:
                    setCheckView(0);
                    stats_home_content_layout.setCurrentItem(0);
                    break;
                case R.id.home_foot_layout2:
                    setCheckView(1);
                    stats_home_content_layout.setCurrentItem(1);
                    break;
                case R.id.home_foot_layout3:
                    setCheckView(2);
                    stats_home_content_layout.setCurrentItem(2);
                    // Tab 3 refreshes its fragment on every tap, even when that page is already
                    // showing; instantiateItem keeps fragment3 pointing at the instance the pager
                    // holds.
                    fragment3.setOnRefresh();
                    break;
                case R.id.home_foot_layout4:
                    setCheckView(3);
                    stats_home_content_layout.setCurrentItem(3);
                    break;
            }
        }
    };

    /**
     * VIEWPAGER 滑动变化的事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // A swipe only reaches the bar through this call; the scroll callbacks do nothing.
        @Override
        public void onPageSelected(int position) {
            setCheckView(position);
        }
    };

    /**
     * 初始化底部按钮
     */
    private void initFoot() {
        //底部
        home_foot_img1 = (ImageView) findViewById(R.id.home_foot_img1);
        home_foot_img2 = (ImageView) findViewById(R.id.home_foot_img2);
        home_foot_img3 = (ImageView) findViewById(R.id.home_foot_img3);
        home_foot_img4 = (ImageView) findViewById(R.id.home_foot_img4);
        home_foot_tv1 = (TextView) findViewById(R.id.home_foot_tv1);
        home_foot_tv2 = (TextView) findViewById(R.id.home_foot_tv2);
        home_foot_tv3 = (TextView) findViewById(R.id.home_foot_tv3);
        home_foot_tv4 = (TextView) findViewById(R.id.home_foot_tv4);
        // These four fields are looked up here and again by ViewUtils.inject later in initView,
        // which targets the same ids.
        home_foot_line_img1 = findViewById(R.id.home_foot_line_img1);
        home_foot_line_img2 = findViewById(R.id.home_foot_line_img2);
        home_foot_line_img3 = findViewById(R.id.home_foot_line_img3);
        home_foot_line_img4 = findViewById(R.id.home_foot_line_img4);
        home_foot_layout1 = (FrameLayout) findViewById(R.id.home_foot_layout1);
        home_foot_layout2 = (FrameLayout) findViewById(R.id.home_foot_layout2);
        home_foot_layout3 = (FrameLayout) findViewById(R.id.home_foot_layout3);
        home_foot_layout4 = (FrameLayout) findViewById(R.id.home_foot_layout4);
        stats_home_content_layout = (ViewPager) findViewById(R.id.stats_home_content_layout);

        home_foot_layout1.setOnClickListener(footOnClickListener);
        home_foot_layout2.setOnClickListener(footOnClickListener);
        home_foot_layout3.setOnClickListener(footOnClickListener);
        home_foot_layout4.setOnClickListener(footOnClickListener);


        // This must run after the lookups above, because it sets images and colours on the foot
        // views and an adapter on the pager.
        inintCenterView();

    }

    /**
     * Builds the four pages, attaches the adapter and the page listener, and puts the bar in the
     * page 0 state without calling setCheckView.
     */
    private void inintCenterView() {
        fragment1 = new MainFragment();
        fragment2 = new DataFragment();
        fragment3 = new FavFragment();
        fragment4 = new InstallFragment();

        listPage.add(fragment1);
        listPage.add(fragment2);
        listPage.add(fragment3);
        listPage.add(fragment4);
        // FragmentPagerAdapter keeps every page it has created in the fragment manager, so the
        // four pages are kept for the life of the activity rather than rebuilt on each swipe.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter hands out the instances built in inintCenterView. After a
                // recreation the manager shows its restored fragments instead, so instantiateItem
                // keeps the fragment3 field on the one the pager shows.
                return listPage.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 2) {
                    fragment3 = (FavFragment) item;
                }
                return item;
            }

            // Always 4 here, because inintCenterView adds exactly four fragments and runs once per
            // onCreate.
            @Override
            public int getCount() {
                return listPage.size();
            }
        };
        stats_home_content_layout.setAdapter(pagerAdapter);
        stats_home_content_layout.setOnPageChangeListener(pageChangeListener);
        //图标更改状态
        home_foot_img1.setImageResource(R.drawable.stats_home_foot_img1);
        home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
        home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
        home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
        //文字更改状态
        home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
        home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
        home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
        home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
    }

    /**
     * 底部切换
     *
     * @param position 选中的页面序号
     */
    private void setCheckView(int position) {
        // All four underline views are hidden on each call, and no branch below makes one visible
        // again.
        home_foot_line_img1.setVisibility(View.GONE);
        home_foot_line_img2.setVisibility(View.GONE);
        home_foot_line_img3.setVisibility(View.GONE);
        home_foot_line_img4.setVisibility(View.GONE);
        // Each case gives the selected tab its "img" drawable and white text, and the other three
        // the "uimg" drawable and the unselected colour. For example, position 2 gives tab 3
        // stats_home_foot_img3 and white text.
        switch (position) {
            case 0:
                //图标更改状态
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_img1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                //文字更改状态
                home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 1:
                //图标更改状态
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_img2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                //文字更改状态
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 2:
                //图标更改状态
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_img3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                //文字更改状态
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 3:
                //图标更改状态
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_img4);
                //文字更改状态
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.white));
                break;
            // Neither the pager nor the tab listener ever passes a value outside 0 to 3, so this
            // branch is not reached from this file.
            default:
                //图标更改状态
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_img2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_img3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_img4);
                //文字更改状态
                home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_new);
        Log.i("FFF", "首页HomeNewActivity启动");

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the home button shown by the next line arrives as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv_toolbar = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        tv_toolbar.setText(getString(R.string.app_name));
        // ToQuitTheApp reads it again, so a switch turned later decides how the app exits.
        isPush = SystemUtils.getSharedPreferences(this, "isPush");

        // initFoot also builds the pager, and that has to be in place before the drawer and the
        // listeners are set up.
        initFoot();

        stats_home_drawerLayout = (DrawerLayout) findViewById(R.id.stats_home_drawerLayout);
        btnFb = (ButtonFloatSmall) findViewById(R.id.btn_fb);
        imgExit = (ImageView) findViewById(R.id.btn_exit);
        // btnFb, imgExit and switchPush have to be assigned here, before initView attaches
        // listeners to them and reads the switch state.
        switchPush = (Switch) findViewById(R.id.switch_push);

        // initView also calls ViewUtils.inject, so the @ViewInject drawer rows are null until this
        // call returns.
        initView();

        //设置阴影
        stats_home_drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        //设置动画
        abdToggle = new ActionBarDrawerToggle(this, stats_home_drawerLayout, toolbar, R.string.desc_open, R.string.desc_close);
        abdToggle.syncState();
        stats_home_drawerLayout.setDrawerListener(abdToggle);

        // While a finger is on the switch, the drawer is told not to take the touch stream, so
        // sliding the switch does not drag the drawer shut. On up or cancel it may intercept
        // again.
        switchPush.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stats_home_drawerLayout.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        stats_home_drawerLayout.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stats_home_drawerLayout.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the switch handle the same events itself, so it still
                // toggles.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button and the search item are handled here. Every other id goes to the
        // superclass, and its result is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The navigation button on the toolbar opens the start drawer.
                stats_home_drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.action_query:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 初始化极光推送
        initPush();
        // 启动守护服务
        doubleDefend();
        // The push redirect runs before the views are injected, because it only starts another
        // activity.
        intent = getIntent();
        push = intent.getStringExtra("function_push");
        // A push payload that is null or empty is ignored; anything else goes to pushToGo.
        if (push != null && !"".equals(push)) {
            pushToGo();
        }
        // Fills every @ViewInject field from the content view. All setOnClickListener calls on the
        // drawer rows below depend on this.
        ViewUtils.inject(this);
        //修改密码功能
        stats_index_left_layout_updatepwd.setOnClickListener(functionOnClickListener);
        //首页意见反馈按钮
        btnFb.setOnClickListener(functionOnClickListener);

        //首页退出按钮
        imgExit.setOnClickListener(functionOnClickListener);
        // 初始化推送是否开启
        String isPush = SystemUtils.getSharedPreferences(this, "isPush");
        // Only the stored value "false" turns push off. Any other stored value, empty included,
        // checks the switch and resumes push if it was stopped.
        if (!"".equals(isPush) && isPush.equals("false")) {
            switchPush.setChecked(false);
            JPushInterface.stopPush(this);
        } else {
            switchPush.setChecked(true);
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
        }
        switchPush.refreshDrawableState();
        // Each toggle writes "isPush" and starts or stops JPush at once, so the next launch, and
        // ToQuitTheApp, see the new state.
        switchPush.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch view, boolean check) {
                if (check) {
                    Toast.makeText(HomeNewActivity.this, "消息推送已开启", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(HomeNewActivity.this, "isPush", "true");
                    if (JPushInterface.isPushStopped(HomeNewActivity.this)) {
                        JPushInterface.resumePush(HomeNewActivity.this);
                    }

                } else {
                    Toast.makeText(HomeNewActivity.this, "消息推送已关闭", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(HomeNewActivity.this, "isPush", "false");
                    JPushInterface.stopPush(HomeNewActivity.this);
                }
            }
        });


        //字体
        stats_index_left_layout_font.setOnClickListener(functionOnClickListener);
        //清理缓存
        stats_index_left_layout_cache.setOnClickListener(functionOnClickListener);
        //检测更新
        stats_index_left_layout_updateapk.setOnClickListener(functionOnClickListener);
        //软件说明
        stats_index_left_layout_explan.setOnClickListener(functionOnClickListener);
        //意见反馈
        stats_index_left_layout_feedback.setOnClickListener(functionOnClickListener);
        //登出
        stats_index_left_layout_logout.setOnClickListener(functionOnClickListener);


        // For example, a stored "appversion" of 2.1 gives the label 检测更新(2.1); an empty value
        // gives empty brackets.
        stats_more_function_tv_7.setText("检测更新(" + SystemUtils.getSharedPreferences(HomeNewActivity.this, "appversion") + ")");

        String geek = SystemUtils.getSharedPreferences(HomeNewActivity.this, "geek");
        // Only the exact string "1" shows the row and attaches its listener; an empty value, which
        // logout writes, hides it.
        if ("1".equals(geek)) {
            stats_index_left_layout_geek.setVisibility(View.VISIBLE);
            //极客
            stats_index_left_layout_geek.setOnClickListener(functionOnClickListener);
        } else {
            stats_index_left_layout_geek.setVisibility(View.GONE);
        }


        // Each time the home screen is created, an update check runs through UpdataApk with the
        // stored version and mode argument 1. The drawer's checkApk uses 0.
        updateApk();
    }

    private void updateApk() {
        String version = SystemUtils.getSharedPreferences(this, "appversion");

        UpdataApk updataApk = new UpdataApk(this, version, 1);
        updataApk.update();
    }

    /**
     * 初始化推送服务
     */

    private void initPush() {
        // Debug logging is turned off before init.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * 处理推送跳转的方法
     */

    private void pushToGo() {
        // Any exception while parsing or routing is caught and printed, so a bad payload leaves
        // the user on the home screen.
        PushEntity pushEntity = new PushEntity();
        try {
            LogUtil.e("push", "推送消息是:" + push);
            pushEntity = pushEntity.getEntity(push);
            // IntentCommon picks the target screen from the payload's type. The title and URL ride
            // along as "function_title" and "function_url".
            Intent i = IntentCommon.jumpIntent(HomeNewActivity.this, pushEntity.getType());
            i.putExtra("function_title", pushEntity.getTitle());
            i.putExtra("function_url", pushEntity.getUrl());
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     */
    private void goUpdatePwdActivity() {
        Intent i = new Intent(this, UpdatePasswordActivity.class);
        startActivity(i);
    }

    private void goSoftWare() {
        Intent i = new Intent(this, SoftwareActivity.class);
        startActivity(i);
    }

    /**
     * 注销
     */
    private void goLogoutActivity() {
        // Positive clears the session and returns to login. The negative button has no callback,
        // so it only closes the dialog.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.message_tips_exit))
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Clears the in-memory session ids held in the static SystemConfig fields.
                        SystemConfig.SID = "";
                        SystemConfig.UID = "";
                        // Turns off each auto-login flag and blanks the stored credentials and the
                        // geek flag, so the login screen starts empty.
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "autouserlogin", "false");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "autosyslogin", "false");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "phoneauto", "false");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "geek", "");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "loginkey", "");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "loginname", "");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "loginpwd", "");

                        // The remember flags are written as "false", the same way as the
                        // auto-login flags.
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "rememberkey", "false");
                        SystemUtils.setSharedPreferences(HomeNewActivity.this, "rememberpwd", "false");

                        Intent i = new Intent(HomeNewActivity.this, SystemLoginActivity.class);
                        startActivity(i);
                        // finish removes this screen from the back stack, so back on the login
                        // screen does not come back here.
                        finish();
                    }
                }).negativeText("取消")
                .show();
    }

    /**
     * 意见反馈
     */

    private void goFeedBackActivity() {
        Intent i = new Intent(this, FeedBackActivity.class);
        startActivity(i);
    }

    /**
     * 清理缓存
     */
    private void clear() {
        // 清理内部缓存内容
        File file = getCacheDir();

        // The children are deleted, folders with their contents, then the cache directory itself.
        // Failures are not reported.
        if (file != null && file.exists() && file.isDirectory()) {

            for (File item : file.listFiles()) {

                SystemUtils.delete(item);

            }

            file.delete();

        }
        // 清理外部缓存 内容
        // 判断sdcard是否已挂载
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // The external cache gets the same sweep, but only while external storage reports
            // MEDIA_MOUNTED.
            File filecach = getApplicationContext().getExternalCacheDir();

            if (filecach != null && filecach.exists()
                    && filecach.isDirectory()) {

                for (File item : filecach.listFiles()) {

                    SystemUtils.delete(item);

                }

                filecach.delete();

            }

        }


        // These four databases are deleted by name through the context.
        deleteDatabase("filedownlog");
        deleteDatabase("filedown");

        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");


        // This toast shows whatever the deletions above did.
        Toast.makeText(HomeNewActivity.this, "缓存已清理", Toast.LENGTH_LONG).show();

    }

    /**
     * 检查软件更新
     */

    private void checkApk() {

        // Same UpdataApk call as updateApk, but with mode argument 0 and started by the user from
        // the drawer.
        UpdataApk apk = new UpdataApk(HomeNewActivity.this, SystemUtils.getSharedPreferences(HomeNewActivity.this, "appversion"), 0);

        apk.update();

    }

    /**
     * 软件字体设置
     */

    private void showSize() {

        // An empty "sizeindex" means no choice yet, and the dialog then preselects index 0.
        // Otherwise the stored index is parsed.
        if (!SystemUtils.getSharedPreferences(HomeNewActivity.this, "sizeindex").equals("")) {

            sizeIndex = Integer.parseInt(SystemUtils.getSharedPreferences(HomeNewActivity.this, "sizeindex"));

        } else {

            sizeIndex = 0;

        }

        // The array order gives the indexes stored in "sizeindex": 0 小号, 1 中号, 2 大号.
        final String sizeItems[] = new String[]{"小号", "中号", "大号"};

        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeNewActivity.this);

        // sizeIndex is the preselected radio item, so the dialog opens on the last saved choice.
        dialog.setSingleChoiceItems(sizeItems, sizeIndex,

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Both the label and its index are saved. For example, tapping the third
                        // item gives which = 2 and writes "大号" and "2".
                        sizeIndex = which;

                        if (sizeIndex == 0) {

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "textsize", "小号");

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "sizeindex", "0");

                        }

                        if (sizeIndex == 1) {

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "textsize", "中号");

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "sizeindex", "1");

                        }

                        if (sizeIndex == 2) {

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "textsize", "大号");

                            SystemUtils.setSharedPreferences(HomeNewActivity.this, "sizeindex", "2");

                        }

                        // The dialog closes right after a choice; there is no confirm button.
                        dialog.cancel();

                    }

                });

        // The font choice only lives in preferences; nothing in this class resizes text.
        dialog.show();

    }

    /**
     * 退出程序
     */
    private void ToQuitTheApp() {
        if (isExit) {
            // This fixed folder is emptied only on the confirming second press, before the app
            // leaves: its children, folders with their contents, then the folder itself.
            File f = new File("/mnt/sdcard/数据临沧/resources/");

            if (f != null && f.exists() && f.isDirectory()) {

                for (File item : f.listFiles()) {

                    SystemUtils.delete(item);

                }

                f.delete();

            }
            // Unless push is disabled now, the second back press only brings up the home screen
            // and leaves the process running. Only the stored value "false" leads to System.exit(0).
            isPush = SystemUtils.getSharedPreferences(this, "isPush");
            if (!"false".equals(isPush)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                getApplicationContext().startActivity(intent);
            } else {
                System.exit(0);
            }

        } else {
            // The first press arms the window and shows a prompt. A second press within 3000 ms
            // takes the branch above. For example, presses at 0 s and 2 s exit, while a second
            // press at 4 s only prompts again.
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The delayed message makes mHandler clear isExit.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the drawer open, back only closes it and leaves the exit window alone.
                if (stats_home_drawerLayout.isDrawerOpen(Gravity.START)) {
                    stats_home_drawerLayout.closeDrawer(Gravity.START);
                } else {
                    ToQuitTheApp();
                }
                break;
            default:
                break;
        }

        // The method returns false for every key, so it reports no key as handled.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs before the default state saving.
        LogUtil.e("onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.e("destroy", "销毁destroy");
        // This releases the receiver that netWorkChange registered. The field keeps its value, so
        // the doubleDefend call below will not register it again.
        unregisterReceiver(netWorkReceiver);
        super.onDestroy();
        // The services are started again after super.onDestroy; the network receiver, once
        // released above, is not registered again.
        doubleDefend();
    }

    /**
     * 启动守护服务的方法
     */
    private void doubleDefend() {
        // Starts both services. Each call sends them another start command; initView and onDestroy
        // both call this.
        Intent i = new Intent(this, LocalService.class);
        startService(i);
        Intent intent = new Intent(this, RomotoService.class);
        startService(intent);
        // 检测网络状态变化
        netWorkChange();
    }

    /**
     * 网络状态变化广播
     */
    private void netWorkChange() {
        // One filter covers Wi-Fi state changes, network state changes and connectivity changes.
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        netFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver for each activity, registered once and released in onDestroy.
        if (netWorkReceiver == null) {
            // The receiver is tied to this activity's context and lives until unregisterReceiver
            // in onDestroy.
            netWorkReceiver = new NetWorkReceiver();
            registerReceiver(netWorkReceiver, netFilter);
        }
    }

}
