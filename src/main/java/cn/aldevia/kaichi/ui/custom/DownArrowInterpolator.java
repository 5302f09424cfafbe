/*
 * Maps animation progress to a trapezoid: the output rises linearly to 1 by 0.2, holds at 1, then
 * falls back to 0 by 1.0.
 */
package cn.aldevia.kaichi.ui.custom;

import android.view.animation.Interpolator;

public class DownArrowInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {

        if (input< 0.2){
            return 5*input;
        }else if(input> 0.8){
            return -5*input+5;
        }else {
            return 1;
        }
    }
}
