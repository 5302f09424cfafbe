/*
 * Runs the new-device search screen: it starts SearchDeviceUsecase with the SSID and password
 * given at construction, collects found XDevice items in the recycler adapter, and subscribes the
 * selected device through SubscribeNewDeviceUsecase. A two-state machine (idle and searching)
 * decides what the view shows. Entering searching from idle clears the list, and returning to idle
 * reports either no results or the results found. Use-case results arrive as MvpBaseEvent on the
 * UI bus, which is joined in onActivityStart and left in onActivityStop; onActivityStop also stops
 * the search.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.mvp.usecase.SearchDeviceUsecase;
import cn.aldevia.kaichi.mvp.usecase.SubscribeNewDeviceUsecase;
import cn.aldevia.kaichi.mvp.view.NewDeviceSearchView;
import cn.aldevia.kaichi.ui.adapter.NewDeviceSearchRecyclerViewAdapter;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.event.State;
import com.legendmohe.rappid.event.StateMachine;
import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.NetworkUtil;
import com.squareup.otto.Subscribe;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;

public class NewDeviceSearchViewPresenter
        extends MvpBaseActivityPresenter<NewDeviceSearchView> {
    private static final String TAG = "NewDeviceSearch";

    private NewDeviceSearchRecyclerViewAdapter mAdapter;
    private StateMachine mStateMachine;
    private SearchDeviceUsecase mSearchDeviceUsecase;

    private final String mSSID;
    private final String mPwd;
    private boolean mShouldConfigWifi;
        /**
         * The adapter is built from the view before the state machine, and the pending access key
         * kept by SubscribeNewDeviceUsecase is cleared before any subscribe starts.
         */
        public NewDeviceSearchViewPresenter(NewDeviceSearchView view, String SSID, String password, boolean shouldConfigWifi) {
        super(view);
        mSSID = SSID;
        mPwd = password;
        mShouldConfigWifi = shouldConfigWifi;
        mAdapter = new NewDeviceSearchRecyclerViewAdapter(getView());
        setupStateMachine();
        SubscribeNewDeviceUsecase.cleanPendingAccessKey(getView().getContext());
    }

    /**
     * The two states link only to each other: STOP_SEARCHING moves searching to idle,
     * START_SEARCHING moves idle to searching, and the machine starts idle.
     */
    private void setupStateMachine() {
        SearchingState searchingState = new SearchingState();
        IdleState idleState = new IdleState();
        searchingState.linkTo(idleState, SearchEvent.STOP_SEARCHING);
        idleState.linkTo(searchingState, SearchEvent.START_SEARCHING);

        mStateMachine = new StateMachine();
        mStateMachine.addStates(searchingState, idleState);
        mStateMachine.start(idleState);
    }

    @Override
    public void onActivityStart() {
        BusProvider.getUIBusInstance().register(this);
        // Every activity start runs a new search and every stop halts it.
        doSearch();
    }

    @Override
    public void onActivityStop() {
        BusProvider.getUIBusInstance().unregister(this);
        stopSearch();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    public NewDeviceSearchRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    public void doSearch() {
        // Posting START_SEARCHING first clears the adapter when the machine was idle; the returned
        // use case is kept so that stopSearch can halt it.
        mStateMachine.postEvent(SearchEvent.START_SEARCHING);
        mSearchDeviceUsecase = new SearchDeviceUsecase(getView().getContext(), mShouldConfigWifi)
                .execute(mSSID, mPwd);
    }

    public void stopSearch() {
        // Only the use case is stopped; STOP_SEARCHING is not posted, so the machine stays in
        // searching and neither end-of-search view is shown.
        if (mSearchDeviceUsecase != null) {
            mSearchDeviceUsecase.stop();
        }
    }

    public void doConfigDevice() {
        // The search is halted before subscribing, and the target is the adapter's last selection,
        // which receiveNewDevice sets to item 0 when nothing has been chosen yet.
        this.stopSearch();
        XDevice selectedDevice = this.lastSelectedItem();
        getView().showSubscribingDevice(selectedDevice);
        new SubscribeNewDeviceUsecase(getView().getContext()).execute(selectedDevice);
    }

    public XDevice lastSelectedItem() {
        return mAdapter.getLastSelectedItem();
    }

    @Subscribe
    public void receiveNewDevice(MvpBaseEvent<?> event) {
        LogUtil.d(TAG, "receiveNewDevice() called with: " + "event.Flag() = [" + event.getFlag() + "]");
        if (event.getFlag() == SearchDeviceUsecase.Event.NEW_DEVICE) {
            XDevice data = event.getData();
            mAdapter.addItem(data);
            // Auto-selects the first device found, so doConfigDevice has a target as soon as any
            // result exists.
            if (mAdapter.getLastSelectedItem() == null) {
                mAdapter.selectItem(0);
            }
            getView().showNewSearchResult(data);
        } else if (event.getFlag() == SearchDeviceUsecase.Event.SEARCH_TIMEOUT) {
            // Timeout, server and Wi-Fi outcomes all end searching; IdleState then picks the
            // no-result or result view from the adapter count.
            mStateMachine.postEvent(SearchEvent.STOP_SEARCHING);
        } else if (event.getFlag() == SearchDeviceUsecase.Event.SERVER_NO_CONNECT) {
            // When the server is unreachable but Wi-Fi is connected, the XlinkAgent is restarted
            // before searching is marked stopped.
            if (NetworkUtil.isConnectedWifi(getView().getContext())) {
                XlinkAgent.getInstance().start();
            }
            mStateMachine.postEvent(SearchEvent.STOP_SEARCHING);
        } else if (event.getFlag() == SearchDeviceUsecase.Event.CONNECT_WIFI_ERROR) {
            mStateMachine.postEvent(SearchEvent.STOP_SEARCHING);
        } else if (event.getFlag() == SearchDeviceUsecase.Event.CONNECT_WIFI_SUCCESS) {
            mStateMachine.postEvent(SearchEvent.STOP_SEARCHING);
        }
    }

    @Subscribe
    public void onSubscribeDeviceEvent(MvpBaseEvent<?> event) {
        LogUtil.d(TAG, "onSubscribeDeviceEvent() called with: " + "event = [" + event + "]");
        if (event.getFlag() == SubscribeNewDeviceUsecase.Event.SUBSCRIBE_SUCCESS) {
            getView().showSubscribeDeviceSucccess();
        } else if (event.getFlag() == SubscribeNewDeviceUsecase.Event.SUBSCRIBE_FAIL) {
            getView().showSubscribeDeviceError(event.getData());
        } else if (event.getFlag() == SubscribeNewDeviceUsecase.Event.SUBSCRIBE_UNAUTH) {
            XDevice data = event.getData();
            getView().showSubscribeDeviceUnauth(data);
        } else if (event.getFlag() == SubscribeNewDeviceUsecase.Event.NETWORK_ERROR) {
            IOException data = event.getData();
            AppUtils.resolveGlobalIOException(getView().getContext(), data);
        }
    }

    public enum SearchEvent {
        START_SEARCHING,
        STOP_SEARCHING
    }

    private class SearchingState extends State {

        public SearchingState() {
            super(SearchingState.class.getSimpleName());
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            // Only the move from idle to searching via START_SEARCHING clears old results and
            // shows the searching view.
            if (fromState.isEqualState(IdleState.class)
                    && event == SearchEvent.START_SEARCHING) {
                mAdapter.cleanItems();
                getView().showBeginSearching();
            }
        }
    }

    private class IdleState extends State {

        public IdleState() {
            super(IdleState.class.getSimpleName());
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            if (fromState.isEqualState(SearchingState.class)
                    && event == SearchEvent.STOP_SEARCHING) {
                // In the empty case mShouldConfigWifi is passed on, so the view knows whether this
                // search also configured Wi-Fi.
                if (mAdapter.getItemCount() <= 0) {
                    getView().showNewSearchResultNoResult(mShouldConfigWifi);
                } else {
                    getView().showStopSearchingWithResult();
                }

            }
        }
    }
}
