package cn.aldevia.kaichi.ui.module.device;

import com.legendmohe.rappid.mvp.MvpBaseView;

/**
 * showResultView receives SUCCESS, FAIL or EMPTY from BleDeviceSearchPresenter.
 */
public interface BleDeviceSearchView extends MvpBaseView{

    /**
     * hide loading
     */
    public void hideLoading();

    /**
     * show loading
     */
    public void showLoading();

    /**
     * 显示结果视图
     */
    public void showResultView(int type);

    /**
     * show searching view
     */
    public void showSearchingView();

    /**
     * show device list view
     */
    public void showDeviceListView();

}
