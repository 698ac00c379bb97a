/*
 * Builds the home grid of menu columns. onCreateView looks up the views and posts the session SID
 * to the column URL, while a status layout shows loading and failure. A successful response is
 * parsed into listDao and handed to GridAdapter, which sizes each cell to a third of the grid's
 * height and cycles nine background drawables. Tapping a cell records its position in
 * tappedPosition and spins its icon. Only when the spin ends is the target intent built from that
 * column's type and started with its url and title. listDao and tappedPosition are the state these
 * callbacks share.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lc.stats.app.common.constant.SystemConfig;
import cn.lc.stats.app.common.entity.IndexColumnEntity;
import cn.lc.stats.app.common.util.BitmapHelp;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.custom.simplecache.ACache;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class MainFragment extends Fragment {
    private GridView gridView;
    private LinearLayout layoutStatus;
    private TextView tvStatus;
    private ImageView imgStatus;
    private List<IndexColumnEntity> listDao;
    private ACache mAcache;
    /**
     * Position of the last tapped cell. onItemClick writes it and onAnimationEnd reads it.
     */
    private int tappedPosition = 0;


    /**
     * Holds one cell's child views in the cell's tag, so a recycled convertView skips
     * findViewById.
     */
    static class ViewHolder {
        public LinearLayout gridBox;
        public ImageView img;
        public TextView titles;
    }

    class GridAdapter extends BaseAdapter {
        List<IndexColumnEntity> listDao;
        LayoutInflater mInflater;
        BitmapUtils bitmapUtils;
        /**
         * Nine backgrounds, applied by position modulo their count.
         */
        int[] draws = new int[]{R.drawable.draw_bg1, R.drawable.draw_bg2,
                R.drawable.draw_bg3, R.drawable.draw_bg4,
                R.drawable.draw_bg5, R.drawable.draw_bg6,
                R.drawable.draw_bg7, R.drawable.draw_bg8,
                R.drawable.draw_bg9};

        public GridAdapter(List<IndexColumnEntity> listDao) {
            this.listDao = listDao;
            mInflater = LayoutInflater.from(getActivity());
            bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());

        }

        @Override
        public int getCount() {
            // Counts the list passed to the constructor, not the fragment's current field.
            // buildGrid creates a new adapter for each load.
            return listDao.size();
        }

        @Override
        public Object getItem(int position) {
            return listDao.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexColumnEntity column = listDao.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gird, null);
                viewHolder = new ViewHolder();
                viewHolder.gridBox = (LinearLayout) convertView
                        .findViewById(R.id.item_box);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.img_gird);
                viewHolder.titles = (TextView) convertView
                        .findViewById(R.id.tv_gird);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Cell height is the grid's measured height minus R.dimen.height_grid_item, split
            // three ways. For example, 930 px and a 30 px dimension give 300 px per cell. The
            // result depends on the grid having been measured, and the cast requires item_box to
            // sit inside a RelativeLayout.
            int navHeight = gridView.getMeasuredHeight();
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) viewHolder.gridBox.getLayoutParams();
            gridParams.height = (navHeight - getResources().getDimensionPixelOffset(R.dimen.height_grid_item)) / 3;
            viewHolder.gridBox.setLayoutParams(gridParams);
            BitmapDisplayConfig config = BitmapHelp.getBitmapConfig();
            // Caps each decoded icon at 100 by 100 pixels before bitmapUtils loads column.getIco()
            // into the image.
            config.setBitmapMaxSize(new BitmapSize(100, 100));
            bitmapUtils.display(viewHolder.img, column.getIco(), config);
            // Names longer than four characters get a line break after the fourth, so ABCDEF shows
            // as ABCD over EF. Names of four or fewer characters are shown as they are.
            if (4 < column.getName().length()) {
                StringBuilder sb = new StringBuilder(column.getName());
                sb.insert(4, "\n");
                viewHolder.titles.setText(sb.toString());
            } else {
                viewHolder.titles.setText(column.getName());
            }
            int icoIndex = 0;
            // Both branches give position modulo 9. Positions 0 to 8 keep their own index, and
            // position 10 uses 10 % 9 = 1, so the backgrounds repeat every nine cells.
            if (position / draws.length == 0) {
                icoIndex = position;
            } else {
                icoIndex = position % draws.length;
            }
            viewHolder.gridBox.setBackgroundResource(draws[icoIndex]);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found before getColumnData runs, because its callbacks write into them.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mAcache = ACache.get(getContext());
        gridView = (GridView) view.findViewById(R.id.grid_box);
        layoutStatus = (LinearLayout) view.findViewById(R.id.layout_status);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        imgStatus = (ImageView) view.findViewById(R.id.img_status);
        // Setting a listener makes the status layout clickable. onStart and onFailure then switch
        // that with setClickable.
        layoutStatus.setOnClickListener(noopClickListener);
        getColumnData();
        return view;
    }

    private View.OnClickListener noopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getColumnData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The request carries only the session id from SystemConfig, sent as a POST body field.
        params.addBodyParameter("SID", SystemConfig.SID);
        String url = String.format(SystemConfig.URL.getColumn);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The fragment may have left its activity while the request was out.
                        if (getActivity() == null) {
                            return;
                        }
                        // This path also handles parse failures, which arrive from onSuccess with
                        // a null error.
                        LogUtil.e("HTTPERROR", msg.toString());
                        // On failure the status layout stays visible with the error text and icon,
                        // and it becomes clickable.
                        tvStatus.setText(getString(R.string.message_srror_failload));
                        layoutStatus.setVisibility(View.VISIBLE);
                        layoutStatus.setClickable(true);
                        imgStatus.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        // Until the response arrives, the layout shows the loading text with the
                        // icon hidden and taps disabled.
                        tvStatus.setText(getString(R.string.message_stats_loading));
                        layoutStatus.setVisibility(View.VISIBLE);
                        layoutStatus.setClickable(false);
                        imgStatus.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        LogUtil.e("json-index", responseInfo.result.toString());
                        IndexColumnEntity entity = new IndexColumnEntity();
                        try {
                            // If parsing or building the grid throws, the status layout shows
                            // the failure as a failed request does.
                            listDao = entity.getListEntity(responseInfo.result.toString());
                            buildGrid();
                            layoutStatus.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(null, e.toString());
                        }


                    }
                });
    }

    /**
     * 格子菜单填充
     */
    private void buildGrid() {
        // Each successful load replaces any previous adapter with a new one over the current
        // listDao.
        GridAdapter adapter = new GridAdapter(listDao);
        gridView.setAdapter(adapter);
        gridView.refreshDrawableState();
        // All cells share this one animation instance, a full turn about the view's centre over
        // 500 ms.
        final RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs only after the rotation finishes. tappedPosition must still index listDao,
                // which is replaced on each successful load.
                Intent indexIntent = IntentCommon.jumpIntent(
                        getActivity(), listDao.get(tappedPosition).getType());
                indexIntent.putExtra("function_url",
                        listDao.get(tappedPosition).getUrl());
                indexIntent.putExtra("function_title",
                        listDao.get(tappedPosition).getName());
                startActivity(indexIntent);
            }
        });

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView img = (ImageView) view.findViewById(R.id.img_gird);
                // The position is stored before the animation starts, so onAnimationEnd reads the
                // tapped cell. A second tap during the spin overwrites it.
                tappedPosition = position;
                img.startAnimation(anim);
            }


        };
        gridView.setOnItemClickListener(listener);
    }
}
