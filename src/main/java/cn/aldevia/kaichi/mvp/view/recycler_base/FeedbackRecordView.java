/*
 * Contract through which a presenter hands the view the feedback records to list, using the
 * presenter's own nested record type.
 */
package cn.aldevia.kaichi.mvp.view.recycler_base;

import cn.aldevia.kaichi.mvp.presenter.FeedbackRecordViewPresenter;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.ArrayList;

public interface FeedbackRecordView extends MvpBaseView {

    void showFeedBackRecordList(ArrayList<FeedbackRecordViewPresenter.FeedBackRecordData> recordDataList);
}
