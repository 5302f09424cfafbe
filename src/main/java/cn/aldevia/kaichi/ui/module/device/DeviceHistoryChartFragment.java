/*
 * Shows a device's average air quality for the last seven days as a bar chart. newInstance puts
 * the device into the arguments, and onCreate reads it back. onCreateView binds the chart,
 * registers a DeviceManager observer and draws the chart when a device is present. The observer
 * redraws only when the same device reports changed data. onDestroyView unregisters the observer
 * and releases the bindings.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.legendmohe.fontabletextview.FontableHelper;
import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class DeviceHistoryChartFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private AirFilterDevice mDevice;
    private Unbinder unbinder;
    @BindView(R.id.data_chart)
    BarChart mDataChart;
    private View mBitmapProviderView;

    /**
     * Last array drawn, kept so updates with equal data skip a redraw; refreshChartData reads
     * indexes 0 to 6 from it.
     */
    private int[] mCurrentAirQualityData;

    DataObserver<Device> mDeviceDataObserver = new DataObserver<Device>() {
        @Override
        public void onDataAdded(Device item) {

        }

        @Override
        public void onDataRemoved(Device item) {
        }

        @Override
        public void onDataUpdated(Device item) {
            // Matching relies on Device.equals; the newer instance then replaces mDevice so later
            // redraws read its data.
            if (item instanceof AirFilterDevice && item.equals(mDevice)) {
                mDevice = (AirFilterDevice) item;
                int[] newData = mDevice.getAverageAirQuality();
                // The array is compared with what was last drawn; refreshChartData stores the new
                // one.
                if(!CommonUtil.equals(mCurrentAirQualityData, newData)) {
                    refreshChartData();
                }
            }
        }
    };

    /**
     * The device travels as a Serializable argument under "EXTRA_DATA".
     */
    public static DeviceHistoryChartFragment newInstance(AirFilterDevice device) {
        DeviceHistoryChartFragment fragment = new DeviceHistoryChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDevice stays null, and setupViews then skips building the chart.
        if (getArguments() != null) {
            mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_history_chart, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered only while the view exists, so updates arrive only when mDataChart is bound;
        // onDestroyView removes it.
        DeviceManager.getInstance().registerDataObserver(mDeviceDataObserver);

        setupViews(view);

        // The root view is kept for getBitmapProviderView.
        mBitmapProviderView = view;
        return view;
    }

    private void setupViews(View rootView) {
        if(mDevice != null) {
            initChart();
            refreshChartData();
        }
    }

    /**
     * Styles the chart: X labels at the bottom without grid lines, left axis from 0 with its line
     * but no labels, right axis, legend and touch turned off.
     */
    private void initChart() {
        XAxis xAxis = mDataChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.karcher_text_default));
        xAxis.setTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));
        xAxis.setTextSize(getResources().getDimension(R.dimen.chart_date_font_size));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_chart_divider));

        YAxis leftYAxis = mDataChart.getAxisLeft();
        leftYAxis.setDrawLimitLinesBehindData(true);
        leftYAxis.setDrawTopYLabelEntry(false);
        leftYAxis.setDrawLabels(false);
        leftYAxis.setDrawAxisLine(true);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setAxisMinValue(0f);
        leftYAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_chart_divider));

        YAxis RightYAxis = mDataChart.getAxisRight();
        RightYAxis.setEnabled(false);

        mDataChart.setDrawGridBackground(false);
        mDataChart.setDrawValueAboveBar(true);
        mDataChart.setDrawMarkerViews(false);
        mDataChart.setDescription("");
        mDataChart.getLegend().setEnabled( false);
        mDataChart.setTouchEnabled(false);
    }

    /**
     * Walks the calendar back one day per step. The label for i days ago goes into slot 6 - i, so
     * the oldest date is leftmost, while data[i] is placed at x index i. Month is zero-based, so
     * month index 0 with day 9 becomes "01.09" after padding.
     */
    private void refreshChartData() {
        Calendar calendar = Calendar.getInstance();
        mCurrentAirQualityData = mDevice.getAverageAirQuality();
        String[] xValues = new String[7];
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        for(int i = 0; i < 7; i++) {
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            xValues[6-i] = StringUtil.leftPad(String.valueOf(month + 1),2,'0') + "." + StringUtil.leftPad(String.valueOf(day),2,'0');
            yValues.add(new BarEntry(mCurrentAirQualityData[i], i));

            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        BarDataSet barDataSet = new BarDataSet(yValues, "air quality");
        barDataSet.setDrawValues(true);
        barDataSet.setValueTextSize(12f);
        barDataSet.setColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_good));
        barDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_good));
        barDataSet.setValueTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero or negative values show no label; others are cut to an int, so 12.7 shows
                // as "12".
                return value <= 0 ? "" : String.valueOf((int)value);
            }
        });
        barDataSet.setBarSpacePercent(50 );

        // Pairs the seven labels with the single bar data set.
        BarData barData = new BarData(xValues, barDataSet);

        mDataChart.setData(barData);
        // Both calls are needed for the replaced data to be laid out and drawn again.
        mDataChart.notifyDataSetChanged();
        mDataChart.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceManager.getInstance().unregisterDataObserver(mDeviceDataObserver);
        // Must follow the unregister above, since the observer would otherwise touch a chart field
        // that is now null.
        unbinder.unbind();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Null until onCreateView has run.
     */
    public View getBitmapProviderView() {
        return mBitmapProviderView;
    }
}
