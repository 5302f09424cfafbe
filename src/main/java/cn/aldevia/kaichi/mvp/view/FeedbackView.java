/*
 * Callbacks for a feedback screen: showing the presenter's feedback entries, the start, finish and
 * error of a submission, and filling in the account field.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.mvp.presenter.Feedback2ViewPresenter;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.ArrayList;

public interface FeedbackView extends MvpBaseView {
    void showFeedBackList(ArrayList<Feedback2ViewPresenter.FeedbackData> feedbackDataArrayList);

    void showStartSubmitingFeedback(String phone);

    void showFinishSubmitingFeedback();

    void showErrorSubmitingFeedback(String error, int errorCode);

    void setAccount(String account);
}
