/*
 * Single callback for the help screen, used when placing a call is not permitted.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface HelpView extends MvpBaseView {
    void showCallNotPermitted();
}
