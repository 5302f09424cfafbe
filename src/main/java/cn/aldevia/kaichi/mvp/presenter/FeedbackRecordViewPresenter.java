/*
 * Loads the records of one feedback thread from the feedback service and hands them to the view as
 * plain data holders. getFeedBackList builds a query and sends it under the current user's
 * feedback service id. It copies each returned entry through getFeedbackData into a
 * FeedBackRecordData and passes the finished list to the view's showFeedBackRecordList. Only a
 * successful response reaches the view. I/O and API errors end in handlers that make no view call.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkFeedbackService;
import cn.aldevia.api.service.XLinkQueryRequest;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.recycler_base.FeedbackRecordView;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class FeedbackRecordViewPresenter extends MvpBaseActivityPresenter<FeedbackRecordView> {
    private static final String TAG = "FeedbackRecordViewPresenter";

    public FeedbackRecordViewPresenter(FeedbackRecordView view) {
        super(view);
    }

    /**
     * The query always starts at offset 0 and asks for at most 1000 records, so one call returns
     * at most 1000 records. The feedback_id is matched as a regex, not as a literal equality.
     */
    public void getFeedBackList(final String feedback_id) {
        XLinkQueryRequest request = new XLinkQueryRequest();
        request.offset = 0;
        request.limit = 1000;
        request.addQuery("feedback_id", new XLinkQueryRequest.Query().regex(feedback_id));

        XLinkApiManager.getInstance().getFeedbackService().getFeedbackRecordListObservable(UserManager.getInstance().getFeedbackServiceId(), request)
                .flatMap(new Func1<XLinkFeedbackService.FeedBackRecordResponse, Observable<ArrayList<FeedBackRecordData>>>() {
                    @Override
                    public Observable<ArrayList<FeedBackRecordData>> call(final XLinkFeedbackService.FeedBackRecordResponse feedBackResponse) {
                        return Observable.create(new Observable.OnSubscribe<ArrayList<FeedBackRecordData>>() {
                            @Override
                            public void call(Subscriber<? super ArrayList<FeedBackRecordData>> subscriber) {
                                // The loop keeps the response order. For example, a response with
                                // three entries gives a list of three FeedBackRecordData objects
                                // in the same positions.
                                ArrayList<FeedBackRecordData> FeedBackRecordDatas = new ArrayList<>();
                                for (int i = 0; i < feedBackResponse.list.size(); i++) {
                                    FeedBackRecordDatas.add(getFeedbackData(feedBackResponse.list.get(i)));
                                }
                                subscriber.onNext(FeedBackRecordDatas);
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).compose(RxUtil.<ArrayList<FeedBackRecordData>>applySchedulers())
                .subscribe(new XLinkApiSubscriber<ArrayList<FeedBackRecordData>>() {
            @Override
            public void onNext(ArrayList<FeedBackRecordData> feedbackDatas) {
                getView().showFeedBackRecordList(feedbackDatas);
            }

            @Override
            protected void onIOError(IOException e) {

            }

            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {

            }
        });
    }

    /**
     * Copies the seven fields that a response entry carries, field by field. The image array is
     * assigned by reference, so the entry and the new holder share one array.
     */
    private FeedBackRecordData getFeedbackData(XLinkFeedbackService.FeedBackRecordResponse.ListBean list) {
        String _id = list._id;
        String user_id = list.user_id;
        String feedback_id = list.feedback_id;
        String create_time = list.create_time;
        String content = list.content;
        int source = list.source;
        String[] image = list.image;
        FeedBackRecordData feedbackData = new FeedBackRecordData();
        feedbackData._id = _id;
        feedbackData.user_id = user_id;
        feedbackData.feedback_id = feedback_id;
        feedbackData.create_time = create_time;
        feedbackData.content = content;
        feedbackData.source = source;
        feedbackData.image = image;
        return feedbackData;
    }

    /**
     * Non-static inner class, so every instance keeps a reference to the presenter that created
     * it. getFeedbackData never fills creator, heavy_buyer, name or dealer_scope, so those stay
     * null for records built here.
     */
    public class FeedBackRecordData {
        public String _id;
        public String user_id;
        public String feedback_id;
        public String create_time;
        public String content;
        public String[] image;
        public int source;
        public String creator;
        public String heavy_buyer;
        public String name;
        public String dealer_scope;
    }
}
