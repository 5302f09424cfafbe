/*
 * Shows the records of one feedback thread. onCreate reads the thread id and label from the
 * launching intent, builds the toolbar and list, and asks the presenter for the records. The
 * presenter answers through showFeedBackRecordList, which puts a fresh adapter on the list and
 * scrolls to the newest entry. The reply button opens the add screen for a result, and a matching
 * result runs the same load again.
 */
package cn.aldevia.kaichi.ui.module.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.FeedbackRecordViewPresenter;
import cn.aldevia.kaichi.mvp.view.recycler_base.FeedbackRecordView;
import cn.aldevia.kaichi.ui.adapter.FeedBackRecordListRecyclerViewAdapter;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

import java.util.ArrayList;

/**
 * One feedback thread ("FEEDBACK_ID", headed by "LABEL"): the messages of the user and of the
 * service, and a button to add a message (AddFeedbackRecordActivity, result 103 reloads).
 */
public class FeedBackRecordActivity extends MvpBaseAppCompatActivity<FeedbackRecordViewPresenter> implements FeedbackRecordView {
    private static final String TAG = "FeedBackRecordActivity";
    private static final int REQUEST_CODE_ADD_RECORD = 0x67;
    private static final int RESULT_CODE_RECORD_ADDED = 103;

    private RecyclerView mRecyclerView;
    private String mFeedbackId;
    private String mLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before anything else because loadRecords sends mFeedbackId and the
        // adapter is built with mLabel; a missing extra is passed on as null.
        mFeedbackId = getIntent().getStringExtra("FEEDBACK_ID");
        mLabel = getIntent().getStringExtra("LABEL");
        setContentView(R.layout.activity_feedback_record);
        // This activity finds its views itself, so no root view is needed.
        setupViews(null);
        // Runs after setupViews so mRecyclerView exists before any list can arrive.
        loadRecords();
    }

    @Override
    protected FeedbackRecordViewPresenter createPresenterInstance() {
        return new FeedbackRecordViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mRecyclerView = (RecyclerView) findViewById(R.id.feedback_record_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.feedback_record_reply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackRecordActivity.this, AddFeedbackRecordActivity.class);
                intent.putExtra("FEEDBACK_ID", mFeedbackId);
                // The request code is checked again in onActivityResult to tell this screen's
                // result apart from others.
                startActivityForResult(intent, REQUEST_CODE_ADD_RECORD);
            }
        });
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the Context that the view interface exposes.
        return this;
    }

    private void loadRecords() {
        // no loading dialog: the presenter reports no errors, so it could never be dismissed
        mPresenter.getFeedBackList(mFeedbackId);
    }

    @Override
    public void showFeedBackRecordList(ArrayList<FeedbackRecordViewPresenter.FeedBackRecordData> feedBackRecordList) {
        // A list can come back after the user has left the screen; in that case nothing is
        // updated.
        if (isFinishing()) {
            return;
        }
        // the adapter shows index 0 as the label header, so the list gets a placeholder there
        ArrayList<FeedbackRecordViewPresenter.FeedBackRecordData> data = new ArrayList<>();
        data.add(mPresenter.new FeedBackRecordData());
        data.addAll(feedBackRecordList);
        mRecyclerView.setAdapter(new FeedBackRecordListRecyclerViewAdapter(this, data, mLabel));
        // Jumps to the last index so the newest record shows, for example 3 records give a size of
        // 4 and position 3; with no records the size is 1 and the header stays in view.
        mRecyclerView.scrollToPosition(data.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a result other than 103 (such as the user backing out) leaves
        // the shown list as it is.
        if (requestCode == REQUEST_CODE_ADD_RECORD && resultCode == RESULT_CODE_RECORD_ADDED) {
            loadRecords();
        }
    }
}
