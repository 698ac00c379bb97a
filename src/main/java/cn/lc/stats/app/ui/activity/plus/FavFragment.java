/*
 * Shows the favourites stored in the app database as a pull-to-refresh list, with an edit mode for
 * multi-select delete and a long press for deleting one row. The view is inflated and wired once
 * in onCreate, and onCreateView hands back that same view. Every reload goes through setOnRefresh,
 * which posts a delayed message to handlerRefresh, and that handler's case 1 calls updateListData
 * to rebuild listEntity and listAdapter and choose the content or the failure panel. The listeners
 * share listEntity, listAdapter and isEdit, and each FavDao carries its check state as the string
 * "true" or "false". Deletes remove rows from the database and then queue a reload, rather than
 * editing the in-memory list.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lc.stats.app.common.dao.FavDao;
import cn.lc.stats.app.common.util.IntentCommon;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.adapter.FavListAdapter;
import cn.lc.stats.app.ui.base.CustomApplication;
import cn.lc.stats.app.ui.custom.pullrefresh.PullRefreshLayout;

import com.gc.materialdesign.views.ButtonFloat;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FavFragment extends Fragment {

    /**
     * Root layout inflated once with no parent; every widget field below is found inside it, and
     * onCreateView returns this same instance each time.
     */
    private View view;
    private FrameLayout stats_common_layout_failure;
    private LinearLayout stats_common_layout_content;
    private ListView stats_common_list;
    private PullRefreshLayout stats_common_layout_pull;
    private TextView stats_common_failure_tv_reload;

    private LinearLayout stats_common_layout_edit;
    private TextView stats_common_tv_edit_all;
    private TextView stats_common_tv_edit_del;
    private TextView stats_common_tv_edit_cancel;
    private TextView stats_common_failure_tv_info;
    private ButtonFloat btnEdit;

    /**
     * Null until the first non-empty load, which is why the edit and cancel handlers check it;
     * each later non-empty reload replaces it with a new adapter over the new list.
     */
    private FavListAdapter listAdapter;
    /**
     * True while the edit bar is shown. It decides whether a row tap toggles the row's check mark
     * or opens the favourite. A reload leaves edit mode, so a newly built adapter has no check boxes.
     */
    private boolean isEdit = false;
    /**
     * Rows from the last successful query, newest id first; list positions from the ListView index
     * straight into it. If the query throws, this keeps the previous list.
     */
    private List<FavDao> listEntity;
    private Intent intent;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView lets initView bind the widgets and queue the
        // first load as soon as the fragment is created.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_fav, null);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops the spinner that initView started; the queued load also stops it when it finishes.
        stats_common_layout_pull.setRefreshing(false);
        return view;
    }

    private void initView() {

        this.stats_common_layout_content = (LinearLayout) view.findViewById(R.id.stats_common_layout_content);
        this.stats_common_layout_failure = (FrameLayout) view.findViewById(R.id.stats_common_layout_failure);
        this.stats_common_list = (ListView) view.findViewById(R.id.stats_common_list);
        this.stats_common_layout_pull = (PullRefreshLayout) view.findViewById(R.id.stats_common_layout_pull);
        this.stats_common_failure_tv_reload = (TextView) view.findViewById(R.id.stats_common_failure_tv_reload);
        this.stats_common_layout_edit = (LinearLayout) view.findViewById(R.id.stats_common_layout_edit);
        this.stats_common_tv_edit_all = (TextView) view.findViewById(R.id.stats_common_tv_edit_all);
        this.stats_common_tv_edit_del = (TextView) view.findViewById(R.id.stats_common_tv_edit_del);
        this.stats_common_tv_edit_cancel = (TextView) view.findViewById(R.id.stats_common_tv_edit_cancel);
        this.stats_common_failure_tv_info = (TextView) view.findViewById(R.id.stats_common_failure_tv_info);
        this.btnEdit = (ButtonFloat) view.findViewById(R.id.btn_edit);

        // The fragment starts with the content panel shown and the spinner running, so the first
        // load looks like a pull refresh.
        this.stats_common_layout_content.setVisibility(View.VISIBLE);
        this.stats_common_layout_failure.setVisibility(View.GONE);
        this.stats_common_layout_pull.setRefreshing(true);
        this.stats_common_layout_failure.setOnClickListener(failureClickListener);
        this.stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        this.stats_common_list.setOnItemClickListener(listItemClickListener);
        this.stats_common_list.setOnItemLongClickListener(listItemLongClickListener);
        this.btnEdit.setOnClickListener(editClickListener);
        this.stats_common_tv_edit_cancel.setOnClickListener(cancelClickListener);
        this.stats_common_tv_edit_all.setOnClickListener(allClickListener);
        this.stats_common_tv_edit_del.setOnClickListener(delClickListener);
        this.stats_common_layout_edit.setVisibility(View.GONE);
        // Queues the first load about 100 ms later through handlerRefresh.
        setOnRefresh();

    }

    /**
     * Enters edit mode: row taps now toggle checks, the edit bar appears and the floating edit
     * button hides until cancel or a reload.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isEdit = true;
            stats_common_layout_edit.setVisibility(View.VISIBLE);
            if (listAdapter != null) {
                // With nothing loaded yet, only the flag and the bar change; a later reload clears
                // isEdit and hides the bar again.
                listAdapter.setVisible("true");
            }

            btnEdit.hide();
        }
    };


    /**
     * Clears every check, hides the check boxes and leaves edit mode. The whole block, including
     * hiding the bar, runs only when listEntity is non-null, so with no list loaded the tap does
     * nothing.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listEntity != null) {
                try {
                    for (int i = 0; i < listEntity.size(); i++) {
                        FavDao fd = listEntity.get(i);
                        fd.setChecked("false");
                        listEntity.set(i, fd);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    if (listAdapter != null) {
                        listAdapter.setVisible("false");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isEdit = false;
                stats_common_layout_edit.setVisibility(View.GONE);
                btnEdit.show();
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap toggles the check mark, and any value other than "true" counts as
            // unchecked. Outside edit mode the tap opens the screen IntentCommon picks for the
            // favourite's type, passing its title, URL and function id.
            if (isEdit) {
                FavDao fd = listEntity.get(position);
                if (!fd.getChecked().equals("true")) {
                    fd.setChecked("true");
                } else {
                    fd.setChecked("false");
                }
                listEntity.set(position, fd);
                listAdapter.notifyDataSetChanged();
            } else {
                Intent i = IntentCommon.jumpIntent(getActivity(), listEntity.get(position).getType());
                i.putExtra("function_title", listEntity.get(position).getTitle());
                i.putExtra("function_url", listEntity.get(position).getUrl());
                i.putExtra("function_id", listEntity.get(position).getFavid());
                startActivity(i);
            }
        }
    };


    /**
     * Marks every row checked, but only in edit mode with a list loaded; a second tap leaves them
     * all checked rather than toggling them.
     */
    private View.OnClickListener allClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listEntity != null && isEdit) {
                for (int i = 0; i < listEntity.size(); i++) {
                    FavDao fd = listEntity.get(i);
                    fd.setChecked("true");
                    listEntity.set(i, fd);
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment.
     * updateListData touches views, so that thread must be the main one.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 reloads, and setOnRefresh always sends 1.
                case 1:
                    updateListData();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Asks for confirmation, then collects the rows whose check value equals "true", in list
     * order, deletes them in one deleteAll call and queues a reload.
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\u662f\u5426\u786e\u8ba4\u5220\u9664?");
            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listEntity != null) {
                        List<FavDao> list = new ArrayList<>();
                        for (int i = 0; i < listEntity.size(); i++) {
                            if (listEntity.get(i).getChecked().equals("true")) {
                                list.add(listEntity.get(i));
                            }
                        }
                        try {
                            if (list.size() > 0) {
                                // The database delete comes first; if it throws DbException, no
                                // reload is queued, no toast appears and edit mode stays on.
                                CustomApplication.db.deleteAll(list);
                                stats_common_layout_pull.setRefreshing(true);
                                setOnRefresh();
                                // Leaves edit mode at once; the queued reload about 100 ms later
                                // also hides the edit bar and clears the flag again.
                                isEdit = false;
                                Toast.makeText(getActivity(), "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                            } else {
                                // With no row checked, the database is not touched and edit mode
                                // stays on.
                                Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u81f3\u5c11\u4e00\u9879", Toast.LENGTH_SHORT).show();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.show();
        }
    };


    /**
     * Works in and out of edit mode. Returning true consumes the long press, so the normal item
     * click does not also fire.
     */
    private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Deletes by getId, the row's "id" column, which is not the favid value sent as
            // function_id when a row is opened.
            delFav(listEntity.get(position).getId());
            return true;
        }
    };


    /**
     * Confirms, then deletes the single FavDao row whose id column equals favID and queues a
     * reload.
     */
    private void delFav(final long favID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("\u662f\u5426\u786e\u8ba4\u5220\u9664?");
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    CustomApplication.db.delete(FavDao.class, WhereBuilder.b("id", "=", favID));
                    dialog.dismiss();
                    stats_common_layout_pull.setRefreshing(true);
                    setOnRefresh();
                    Toast.makeText(getContext(), "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };


    /**
     * Waits 100 ms, then the runnable sends message 1 to the same handler, whose handleMessage
     * calls updateListData. Each call queues its own reload, so repeated calls rebuild the adapter
     * repeatedly.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }

    /**
     * Tapping the failure panel hides both panels and reloads at once, without the 100 ms delay;
     * updateListData then shows one of them again.
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };


    /**
     * Reloads all favourites in descending id order and shows one of three states. With rows, it
     * shows the list and the edit button. With an empty result, it shows the failure panel with an
     * info text. With a null result or an exception, it shows the failure panel alone. The edit
     * bar is always hidden and edit mode left.
     */
    private void updateListData() {
        stats_common_layout_edit.setVisibility(View.GONE);
        isEdit = false;
        try {
            // Passing true orders by id descending, so newer favourites come first.
            listEntity = (List<FavDao>) CustomApplication.db.findAll(Selector.from(FavDao.class).orderBy("id", true));
            if (listEntity != null) {
                if (listEntity.size() > 0) {
                    listAdapter = new FavListAdapter(getActivity(), getActivity(), listEntity);
                    if (isEdit) {
                        listAdapter.setVisible("true");
                    } else {
                        listAdapter.setVisible("false");
                    }
                    // Every non-empty reload sets a new adapter on the list, so check marks from
                    // before the reload are not carried over.
                    stats_common_list.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.GONE);
                    btnEdit.show();
                } else {
                    // An empty result reuses the failure panel to show a message, and the reload
                    // label is blanked. The rows of the last load go with the content panel.
                    stats_common_layout_content.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText("\u6682\u65e0\u6536\u85cf\u5185\u5bb9");
                    stats_common_failure_tv_reload.setText("");
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    btnEdit.hide();
                }

            } else {
                stats_common_layout_content.setVisibility(View.GONE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                btnEdit.hide();
            }
        } catch (Exception e) {
            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);
            btnEdit.hide();
        }
        // Reached on every path, including the exception path, so any spinner started by a pull, a
        // delete or initView always stops here.
        stats_common_layout_pull.setRefreshing(false);
    }

    /**
     * The lifecycle overrides below only call super; no state is saved, so edit mode and check
     * marks are not kept when the fragment is recreated.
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
