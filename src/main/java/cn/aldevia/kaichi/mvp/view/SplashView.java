/*
 * Callbacks for the splash countdown, covering its start, each tick in seconds and its finish,
 * plus errors from automatic login.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface SplashView extends MvpBaseView {
    void showCountDownIndicator(int second);
    void onCountdownFinish();
    void onCountdownStart(int second);
    void showAutoLoginError(String error, int errorCode);
}
