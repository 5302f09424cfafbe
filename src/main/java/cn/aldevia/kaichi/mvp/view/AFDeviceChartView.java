/*
 * View contract for a device history chart that receives two separate series of the presenter's
 * hourly data, one through each method.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.mvp.presenter.AFDeviceHistoryChartPresenter;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.ArrayList;

public interface AFDeviceChartView extends MvpBaseView {
    void showHourDatas(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas);
    void showHourDatasOut(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas);
}
