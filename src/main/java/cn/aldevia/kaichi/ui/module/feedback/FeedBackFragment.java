/*
 * Shows a list of feedback records fetched by a Feedback2ViewPresenter, in the reverse of the
 * order the presenter delivers them. Each onStart shows a loading dialog and asks the presenter
 * for the list on a new thread. showFeedBackList copies the result into data and posts runnableUi
 * through handler, which refreshes the adapter, hides the dialog and switches the empty-list
 * container. The add button opens a feedback activity for a result, and a matching result code
 * triggers a refetch. Tapping a row opens the record's detail activity with its id and label.
 */
package cn.aldevia.kaichi.ui.module.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.Feedback2ViewPresenter;
import cn.aldevia.kaichi.mvp.view.FeedbackView;
import cn.aldevia.kaichi.ui.adapter.FeedBackListRecyclerViewAdapter;
import cn.aldevia.kaichi.ui.module.help.FeedbackActivity;

import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;

public class FeedBackFragment extends MvpBaseFragment<Feedback2ViewPresenter> implements FeedbackView
        , FeedBackListRecyclerViewAdapter.FeedBackItemOnclick {

    private static final String TAG = FeedBackFragment.class.getSimpleName();
    /**
     * A separate instance from the one createPresenterInstance returns; this one is started in
     * onCreate, stopped in onDestroy and used for every list request here.
     */
    private Feedback2ViewPresenter feedback2ViewPresenter;

    private Unbinder unbinder;
    @BindView(R.id.add_device_button)
    ImageView mAddFeedBack;
    @BindView(R.id.feedback_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.feedback_empty_list_containner)
    RelativeLayout mEmptyListContainner;
    @BindView(R.id.feedback_loading_progressBar)
    ProgressBar mLoadingProgressBar;

    FeedBackListRecyclerViewAdapter mAdapter;
    /**
     * Handed to the adapter in setupViews, then cleared and refilled in place by showFeedBackList
     * and onActivityResult.
     */
    ArrayList<Feedback2ViewPresenter.FeedbackData> data = new ArrayList<Feedback2ViewPresenter.FeedbackData>();

    private Handler handler = null;

    /**
     * Used both as the request code when opening the feedback activity and as the result code
     * onActivityResult checks; 0x65 is 101.
     */
    private static final int MSG_ADDFEEDBACK_REFRESH = 0x65;

    private static final int MSG_INIT_TIMEOUT = 0x66;

    public static FeedBackFragment newInstance() {
        FeedBackFragment fragment = new FeedBackFragment();
        return fragment;
    }

    @OnClick(R.id.add_device_button)
    public void addFeedBackClick(View view) {
        startActivityForResult(new Intent(getContext(), FeedbackActivity.class), MSG_ADDFEEDBACK_REFRESH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode, not requestCode, is compared, so any result carrying 101 triggers the
        // refresh.
        if (resultCode == MSG_ADDFEEDBACK_REFRESH) {
            // The list is emptied and shown empty right away, and the refetch then refills it
            // through showFeedBackList.
            this.data.clear();
            mAdapter.notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    feedback2ViewPresenter.getFeedBackList();
                }
            }).start();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedback2ViewPresenter = new Feedback2ViewPresenter(this);
        feedback2ViewPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedback2ViewPresenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //显示加载框
        getBaseActivity().showLoadingDialog(getString(R.string.dialog_loading));
        // Runs on every start, including a return from another activity, so the list is refetched
        // each time the fragment starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedback2ViewPresenter.getFeedBackList();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected Feedback2ViewPresenter createPresenterInstance() {
        return new Feedback2ViewPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void setupViews(View rootiew) {
        // Created here, while onCreateView runs on the main thread, so anything posted through it
        // runs on the UI thread.
        handler = new Handler();
        unbinder = ButterKnife.bind(this, rootiew);
        Context context = getContext();
        mAdapter = new FeedBackListRecyclerViewAdapter(getContext(), data);
        mAdapter.setFeedBackItemOnclick(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 16dp of space under every row.
                outRect.bottom = UIUtil.dpToPx(getContext(), 16);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // A zero change duration stops item changes from animating.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void showStartSubmitingFeedback(String contact) {

    }

    @Override
    public void showFinishSubmitingFeedback() {
    }

    @Override
    public void showErrorSubmitingFeedback(String msg, int code) {
        getBaseActivity().dismissLoadingDialog();
        String tips = msg + " " + code;
        switch (code) {
            case 1001001:
                tips = getString(R.string.register_net_err_hint);
                break;
            case 5031001:
                tips = getString(R.string.register_service_err_hint);
                break;
        }
        getBaseActivity().showPromptDialog(tips);
    }

    @Override
    public void showFeedBackList(ArrayList<Feedback2ViewPresenter.FeedbackData> feedBackResponse) {
        // data is refilled in place, e.g. a response [a, b, c] ends as [c, b, a] after sortList.
        data.clear();
        for (int i = 0; i < feedBackResponse.size(); i++) {
            data.add(feedBackResponse.get(i));
        }
        sortList();
        new Thread() {
            @Override
            public void run() {
                // The extra thread only posts runnableUi, and the UI work itself runs on the
                // handler's thread.
                handler.post(runnableUi);
            }
        }.start();
    }

    private void sortList() {
        Collections.reverse(data);
    }

    @Override
    public void itemOnclick(View v, int position) {
        Intent intent = new Intent(getContext(), FeedBackRecordActivity.class);
        // position indexes data directly, so it relies on data still matching what the adapter
        // shows.
        intent.putExtra("FEEDBACK_ID", data.get(position)._id);
        intent.putExtra("LABEL", data.get(position).label);
        startActivity(intent);
    }

    //更新UI
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            // Returns before touching the activity if the fragment has been detached by the time
            // the post runs.
            if (getActivity() == null) {
                return;
            }
            getBaseActivity().dismissLoadingDialog();
            // mEmptyListContainner is null once onDestroyView has unbound the views, so the
            // refresh is skipped after the view is gone, although the dialog has already been
            // dismissed.
            if (mEmptyListContainner == null) {
                return;
            }
            mAdapter.notifyDataSetChanged();
            if (data.size() > 0) {
                mEmptyListContainner.setVisibility(View.GONE);
                // The add button is shown in both branches; only the empty-list container depends
                // on whether data has rows.
                mAddFeedBack.setVisibility(View.VISIBLE);
            } else {
                mEmptyListContainner.setVisibility(View.VISIBLE);
                mAddFeedBack.setVisibility(View.VISIBLE);
            }
        }
    };
}
