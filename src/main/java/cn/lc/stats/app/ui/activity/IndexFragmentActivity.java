/*
 * Shows the home screen as a fragment: a grid of nine function tiles, a search entry, and a button
 * that toggles the host activity's navigation drawer. On creation it inflates its layout once,
 * looks up the views and POSTs the session id to the column endpoint. The reply is parsed into
 * listDao, and only then does bindData give each tile its position tag and click handler. Tapping
 * a tile picks the listDao entry at that position, lets IntentCommon.jumpIntent choose the target
 * screen from its type, and passes the entry's url and name as extras. Search opens SearchActivity
 * directly.
 */
package cn.lc.stats.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.entity.IndexColumnEntity;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/*
 * 主界面fragment
 */
@SuppressLint("ValidFragment")
public class IndexFragmentActivity extends Fragment
{
    /**
     * Inflated once in onCreate and returned unchanged by every onCreateView call.
     */
    private View view;

    private LinearLayout stats_index_layout_left;
    /**
     * The drawer and its left panel are found in the host activity's layout, not in view.
     */
    private DrawerLayout stats_home_drawerLayout;
    private FrameLayout stats_home_left_layout;
    // 搜索layout
    private RelativeLayout stats_select_layout_right;

    // tags
    private FrameLayout stats_index_layout_function_1;
    private FrameLayout stats_index_layout_function_2;
    private FrameLayout stats_index_layout_function_3;
    private FrameLayout stats_index_layout_function_4;
    private FrameLayout stats_index_layout_function_5;
    private FrameLayout stats_index_layout_function_6;
    private FrameLayout stats_index_layout_function_7;
    private FrameLayout stats_index_layout_function_8;
    private FrameLayout stats_index_layout_function_9;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the fragment can hand the same view back from onCreateView;
        // the lookups in initView need this view to exist first.
        view = getActivity().getLayoutInflater().inflate(R.layout.stats_home_index_layout, null);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return view;
    }

    private void initView()
    {
        stats_index_layout_left = (LinearLayout) view.findViewById(R.id.stats_index_layout_left);
        // Looked up in the host activity, whose content view must already hold these ids when this
        // fragment's onCreate runs; otherwise both fields are null when the drawer toggle uses
        // them.
        stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.stats_home_drawerLayout);
        stats_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.stats_home_left_layout);

        stats_index_layout_function_1 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_1);
        stats_index_layout_function_2 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_2);
        stats_index_layout_function_3 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_3);
        stats_index_layout_function_4 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_4);
        stats_index_layout_function_5 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_5);
        stats_index_layout_function_6 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_6);
        stats_index_layout_function_7 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_7);
        stats_index_layout_function_8 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_8);
        stats_index_layout_function_9 = (FrameLayout) view.findViewById(R.id.stats_index_layout_function_9);

        stats_select_layout_right = (RelativeLayout) view.findViewById(R.id.stats_select_layout_right);
        stats_select_layout_right.setOnClickListener(searchClickListener);
        stats_index_layout_left.setOnClickListener(showLeftClickListener);

        // Tile listeners are not set here but wait for the column data, so taps before the reply
        // arrives do nothing.
        getColumnData();
    }

    private void bindData()
    {
        // Each tag is the tile's zero-based position, later read back as the listDao index; for
        // example, tile 3 carries 2 and launches with listDao.get(2)'s url and name.
        stats_index_layout_function_1.setTag(0);
        stats_index_layout_function_2.setTag(1);
        stats_index_layout_function_3.setTag(2);
        stats_index_layout_function_4.setTag(3);
        stats_index_layout_function_5.setTag(4);
        stats_index_layout_function_6.setTag(5);
        stats_index_layout_function_7.setTag(6);
        stats_index_layout_function_8.setTag(7);
        stats_index_layout_function_9.setTag(8);

        stats_index_layout_function_1.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_2.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_3.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_4.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_5.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_6.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_7.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_8.setOnClickListener(functionOnClickListener);
        stats_index_layout_function_9.setOnClickListener(functionOnClickListener);
    }

    /**
     * Column entries in tile order; null until a response parses, and each tile reads the entry at
     * its own position.
     */
    private List<IndexColumnEntity> listDao;

    private void getColumnData()
    {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams datas = new RequestParams();
        datas.addBodyParameter("SID", SystemConfig.SID);
        String url = String.format(SystemConfig.URL.getColumn);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, datas, new RequestCallBack<Object>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // Failure is only logged; the tile listeners stay unbound, so the tiles do not
                // respond to taps.
                LogUtil.e("HTTPERROR", msg.toString());
            }

            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo)
            {
                LogUtil.e("json-index", responseInfo.result.toString());
                IndexColumnEntity index = new IndexColumnEntity();
                try
                {
                    // bindData runs only if parsing succeeds; an exception skips it and leaves the
                    // tiles without listeners.
                    listDao = index.getListEntity(responseInfo.result.toString());
                    bindData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });
    }

    // 显示左边的导航栏
    private View.OnClickListener showLeftClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Acts as a toggle: an open drawer is closed, and a closed one is opened.
            if(stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout))
            {
                stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
            }
            else
            {
                stats_home_drawerLayout.openDrawer(stats_home_left_layout);
            }
        }
    };

    // 搜索
    private View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
    };

    // 点击跳转
    private View.OnClickListener functionOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = null;
            // The tag set in bindData gives the list position; the switch below maps each tile to
            // the same position, so both lookups read one entry.
            int index = Integer.parseInt(v.getTag().toString());
            // 根据被点击的功能layout选择跳转目标
            switch (v.getId())
            {

                case R.id.stats_index_layout_function_1:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(0).getType());
                    break;
                case R.id.stats_index_layout_function_2:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(1).getType());
                    break;
                case R.id.stats_index_layout_function_3:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(2).getType());
                    break;
                case R.id.stats_index_layout_function_4:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(3).getType());
                    break;
                case R.id.stats_index_layout_function_5:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(4).getType());
                    break;
                case R.id.stats_index_layout_function_6:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(5).getType());
                    break;
                case R.id.stats_index_layout_function_7:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(6).getType());
                    break;
                // Tiles 9 and 8 appear out of order here, but each still maps to its own position
                // (8 and 7).
                case R.id.stats_index_layout_function_9:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(8).getType());
                    break;
                case R.id.stats_index_layout_function_8:
                    intent = IntentCommon.jumpIntent(getActivity(), listDao.get(7).getType());
                    break;
                default:
                    break;
            }
            // Extras come from the entry at index; with nine tiles bound, listDao needs at least
            // nine entries, or get throws IndexOutOfBoundsException.
            intent.putExtra("function_url", listDao.get(index).getUrl());
            intent.putExtra("function_title", listDao.get(index).getName());
            startActivity(intent);
        }

    };

    /**
     * This and the lifecycle overrides below only delegate to super and add no behaviour of their
     * own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}
