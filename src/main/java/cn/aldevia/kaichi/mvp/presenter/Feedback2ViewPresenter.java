/*
 * Loads the user's feedback entries for display. getFeedBackList asks the feedback service for up
 * to 1000 entries from offset 0, turns each response into a list of FeedbackData and passes it to
 * the view on the main thread. API and network errors reach the view through
 * showErrorSubmitingFeedback.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkFeedbackService;
import cn.aldevia.api.service.XLinkQueryRequest;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.FeedbackView;

import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;

import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class Feedback2ViewPresenter extends MvpBaseFragmentPresenter<FeedbackView> {
    private static final String TAG = "FeedbackViewPresenter";

    private XLinkFeedbackService.AddFeedbackRequest mPendingFeedbackRequest;

    public Feedback2ViewPresenter(FeedbackView view) {
        super(view);
    }

    /**
     * Copies eight fields from a response entry: id, user id and name, phone, creation time,
     * content, status and label. Every other FeedbackData field stays null.
     */
    private FeedbackData getFeedbackData(XLinkFeedbackService.FeedBackResponse.ListBean tempData){
        String _id = tempData._id;
        String user_id = tempData.user_id;
        String user_name = tempData.user_name;
        String phone = tempData.phone;
        String create_time = tempData.create_time;
        String content = tempData.content;
        int status = tempData.status;
        String label = tempData.label;

        FeedbackData feedbackData = new FeedbackData();
        feedbackData._id = _id;
        feedbackData.user_id = user_id;
        feedbackData.user_name = user_name;
        feedbackData.phone = phone;
        feedbackData.create_time = create_time;
        feedbackData.content = content;
        feedbackData.status = status;
        feedbackData.label = label;
        return feedbackData;
    }

    /**
     * Plain holder for one feedback entry shown in the list; it is an inner class, so each
     * instance is tied to the presenter that made it.
     */
    public class FeedbackData {
        public String _id;
        public String user_id;
        public String product_id;
        public String product_name;
        public String user_name;
        public String creator;
        public String phone;
        public String device_id;
        public String device_info;
        public String create_time;
        public String content;
        public String email;
        public String treated_time;
        public String heavy_buyer;
        public int status;
        public String label;
        public String create_id;
        public String distinguishability;
        public String system_language;
        public String system_version;
        public String[] image;
    }


    public void getFeedBackList() {
        // Only the first page is requested, with offset 0 and limit 1000, so entries beyond 1000
        // are not fetched.
        XLinkQueryRequest request = new XLinkQueryRequest();
        request.offset = 0;
        request.limit = 1000;
        XLinkApiManager.getInstance().getFeedbackService()
                .getFeedbackListObservable(UserManager.getInstance().getFeedbackServiceId(), request)
                .flatMap(new Func1<XLinkFeedbackService.FeedBackResponse, Observable<ArrayList<FeedbackData>>>() {

                    //每个返回对象拆封成list
                    @Override
                    public Observable<ArrayList<FeedbackData>> call(final XLinkFeedbackService.FeedBackResponse tempFeedBackResponse) {
                        // Each response becomes an observable that emits one list and completes,
                        // keeping the entries in response order; an empty response list yields an
                        // empty list.
                        return Observable.create(new Observable.OnSubscribe<ArrayList<FeedbackData>>() {
                            @Override
                            public void call(Subscriber<? super ArrayList<FeedbackData>> subscriber) {
                                ArrayList<FeedbackData> FeedbackDatas = new ArrayList<FeedbackData>();

                                // The size is read from the response's list, which must not be
                                // null here.
                                for (int i = 0; i < tempFeedBackResponse.list.size(); i++) {
                                    FeedbackData tempData = Feedback2ViewPresenter.this.getFeedbackData(tempFeedBackResponse.list.get(i));
                                    FeedbackDatas.add(tempData);
                                }
                                subscriber.onNext(FeedbackDatas);
                                subscriber.onCompleted();
                            }
                        });
                    }

                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new XLinkApiSubscriber<ArrayList<FeedbackData>>() {
            @Override
            protected void onIOError(IOException errorMsg) {
                // reported (on the main thread) as the network-error code, which also closes the
                // loading dialog
                getView().showErrorSubmitingFeedback(errorMsg.getMessage(), 1001001);
            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                getView().showErrorSubmitingFeedback(error.msg, error.code);
            }

            @Override
            public void onNext(ArrayList<FeedbackData> feedbackList) {
                getView().showFeedBackList(feedbackList);
            }
        });
    }

}
