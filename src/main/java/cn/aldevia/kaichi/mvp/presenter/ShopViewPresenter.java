/*
 * Presenter for the shop view with no behaviour of its own: it only holds the view, and start and
 * stop do nothing.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.mvp.view.ShopView;

import com.legendmohe.rappid.mvp.MvpBasePresenter;

public class ShopViewPresenter extends MvpBasePresenter<ShopView> {
    public ShopViewPresenter(ShopView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
