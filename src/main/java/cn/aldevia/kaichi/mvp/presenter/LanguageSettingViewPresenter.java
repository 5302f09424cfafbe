/*
 * Presenter for the language setting view that adds nothing to the base presenter it is built on;
 * its start and stop do nothing.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.mvp.view.LanguageSettingView;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;

public class LanguageSettingViewPresenter extends MvpBaseActivityPresenter<LanguageSettingView> {
    private static final String TAG = "LanguageSettingViewPresenter";

    public LanguageSettingViewPresenter(LanguageSettingView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
