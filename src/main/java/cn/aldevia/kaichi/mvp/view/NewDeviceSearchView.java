/*
 * Contract for finding and subscribing to new devices. It reports search begin and stop, each
 * found XDevice or an empty result, then subscription progress, unauthorised or already-authorised
 * devices, errors by sub state, and success. It also takes item clicks from the search results
 * adapter.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.ui.adapter.NewDeviceSearchRecyclerViewAdapter;

import com.legendmohe.rappid.mvp.MvpBaseView;

import io.xlink.wifi.sdk.XDevice;

public interface NewDeviceSearchView extends MvpBaseView, NewDeviceSearchRecyclerViewAdapter.OnItemClickedListener {
    void showBeginSearching();

    void showStopSearchingWithResult();

    void showNewSearchResult(XDevice device);

    void showNewSearchResultNoResult(boolean isFirstResult);

    void showSubscribingDevice(XDevice device);

    void showSubscribeDeviceUnauth(XDevice device);

    void showDeviceAlreadyAuth(XDevice device);

    void showSubscribeDeviceError(int subState);

    void showSubscribeDeviceSucccess();
}
