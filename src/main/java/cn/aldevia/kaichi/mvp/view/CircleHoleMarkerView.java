/*
 * Chart marker that inflates chart_mark_view and offsets itself so its circle sits on the
 * highlighted point. On each refresh, subclasses style it through onContentRefresh, which receives
 * the stroke and fill CircleViews.
 */
package cn.aldevia.kaichi.mvp.view;

import android.content.Context;
import android.widget.FrameLayout;

import cn.aldevia.kaichi.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class CircleHoleMarkerView extends MarkerView {

    /**
     * Field initializers run after the super constructor has inflated the layout, so these lookups
     * can find the views.
     */
    private FrameLayout markerCircleLayout = findViewById(R.id.marker_circle_layout);
    private CircleView markerStroke = findViewById(R.id.marker_stroke);
    private CircleView markerCircle = findViewById(R.id.marker_circle);

    public CircleHoleMarkerView(Context context) {
        super(context, R.layout.chart_mark_view);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        onContentRefresh(getContext(), e, highlight, markerStroke, markerCircle);
    }

    @Override
    public int getXOffset(float xpos) {
        // A negative half width centres the marker horizontally on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Moves the marker up by its full height minus half the circle layout's height. For
        // example, a height of 100 with a 20-pixel circle layout gives an offset of -90.
        return -(getHeight() - markerCircleLayout.getHeight() / 2);
    }

    public abstract void onContentRefresh(Context context, Entry e, Highlight highlight, CircleView markerStroke, CircleView markerCircle);
}
