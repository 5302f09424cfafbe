/*
 * Marker contract for the shop screen, declaring nothing beyond MvpBaseView.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface ShopView extends MvpBaseView {

}
