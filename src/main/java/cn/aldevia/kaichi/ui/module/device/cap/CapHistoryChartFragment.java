/*
 * Draws a cap device's recent air quality history as a five-point line chart. Each time the page
 * becomes visible it sends a query packet over BLE to the device. The matching
 * BLEDeviceHistoryAqiEvent is turned into five values, padded with zeros, and refreshChartData
 * plots them. initChart styles the chart once per created view: no touch, legend, grid or
 * description. The inflated root is kept for getBitmapProviderView.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.Context;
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
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.eventbus.BLEDeviceHistoryAqiEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.BusProvider;
import cn.aldevia.kaichi.util.ConversionUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.legendmohe.fontabletextview.FontableHelper;
import com.legendmohe.rappid.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CapHistoryChartFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private CapDevice mDevice;

    private String macAddress;

    @BindView(R.id.data_chart)
    LineChart mDataChart;

    /**
     * Root of the inflated layout, returned by getBitmapProviderView; it is null until the first
     * onCreateView.
     */
    private View mBitmapProviderView;

    private Unbinder unbinder;

    /**
     * Last data array passed to refreshChartData.
     */
    private int[] mCurrentAirQualityData;

    public static CapHistoryChartFragment newInstance(Device device) {
        CapHistoryChartFragment fragment = new CapHistoryChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDevice = (CapDevice) getArguments().getSerializable("EXTRA_DATA");
            // macAddress is only set when arguments exist, and the event handler dereferences it,
            // so the fragment is expected to be created through newInstance.
            macAddress = mDevice.getXDevice().getMacAddress();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BusProvider.getUIBusInstance().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getUIBusInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cap_device_history_chart, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        mBitmapProviderView = view;
        return view;
    }

    private void setupViews() {
        // The chart is styled only when the device argument was present.
        if (mDevice != null) {
            initChart();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible a fresh query is sent. The chart changes later, when
        // the reply event arrives, not here.
        if (isVisibleToUser) {
            getHistoryChartData();
        }
    }

    private void getHistoryChartData() {
        // The stored MAC is converted with ConversionUtil.convertToBleMac before sending, while
        // incoming replies are matched against the unconverted macAddress.
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().query10MinAqi());
    }

    private void initChart() {
        // x tick
        XAxis xAxis = mDataChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.karcher_text_default));
        xAxis.setTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));
        xAxis.setTextSize(getResources().getDimension(R.dimen.chart_date_font_size));
        xAxis.setSpaceBetweenLabels(1);

        // x axis line
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.karcher_grey_text));
        xAxis.setAxisLineWidth(2);

        // left y
        YAxis leftYAxis = mDataChart.getAxisLeft();
        leftYAxis.setDrawLimitLinesBehindData(true); // 在后面画
        leftYAxis.setDrawTopYLabelEntry(true);
        leftYAxis.setDrawLabels(true);
        leftYAxis.setDrawAxisLine(true);
        leftYAxis.setDrawGridLines(false); // 不画格子
        leftYAxis.setDrawZeroLine(false);
        // The y axis starts at 0 and leaves 30 percent of the range as space above the highest
        // value.
        leftYAxis.setAxisMinValue(0);
        leftYAxis.setAxisLineWidth(2);
        leftYAxis.setSpaceTop(30);
        leftYAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.karcher_grey_text));


        // right y
        YAxis RightYAxis = mDataChart.getAxisRight();
        RightYAxis.setEnabled(false);


        // no grid bg
        mDataChart.setDrawGridBackground(false);

        // no description
        mDataChart.setDescription("");

        // no click marker
        mDataChart.setDrawMarkerViews(false);

        // no legend
        mDataChart.getLegend().setEnabled(false);

        // With touch disabled, the chart cannot be dragged, zoomed or highlighted.
        mDataChart.setTouchEnabled(false);
    }

    /**
     * Reads indexes 0..4 of data, so the array must hold at least five values.
     */
    private void refreshChartData(int[] data) {
        Calendar.getInstance();

        mCurrentAirQualityData = data;

        // x和y值
        String[] xValues = new String[7];
        // Seven empty x labels define x positions 0..6. The five points sit at positions 1..5,
        // leaving an empty slot at each end.
        for (int i = 0; i < xValues.length; i++) {
            // 不显示x轴标签
            xValues[i] = "";
        }

        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each value at index i becomes an entry at x position i + 1. For example, data {3, 0,
            // 8, 5, 2} gives the points (1,3) (2,0) (3,8) (4,5) (5,2).
            yValues.add(new BarEntry(mCurrentAirQualityData[i], i + 1));
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, "air quality");
        // 显示值
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(12);
        // 设置曲线
        lineDataSet.setDrawFilled(true);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_yellow));
        // 点样式
        lineDataSet.setCircleColorHole(ContextCompat.getColor(getContext(), R.color.karcher_black));
        lineDataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.karcher_black));   // 点色块
        lineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.karcher_black));  // 连线颜色
        lineDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.karcher_black)); // 值颜色
        lineDataSet.setValueTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));



        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // Zero or negative values get no label, so zero-padded slots show a point without
                // a number. Other values are shown truncated to a whole number, so 8.0 shows as 8.
                if (v <= 0) {
                    return "";
                }
                return String.valueOf((int) v);
            }
        });

        LineData lineData = new LineData(xValues, lineDataSet);
        mDataChart.setData(lineData);

        // notifyDataSetChanged recomputes the chart's ranges for the new data, and invalidate
        // redraws it.
        mDataChart.notifyDataSetChanged();
        mDataChart.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryAqiGet(BLEDeviceHistoryAqiEvent event) {
        // Only replies from this fragment's device are used.
        if (macAddress.equalsIgnoreCase(event.getMacAddress())) {
            List<Integer> historyAqi = event.getHistoryAqi();
            // Fits the reply to exactly five values. A list of three becomes {a, b, c, 0, 0},
            // entries beyond the fifth are dropped, and an empty list plots five zeros.
            int[] data = new int[5];
            for (int i = 0; i < data.length; i++) {
                if (i >= historyAqi.size()) {
                    data[i] = 0;
                } else {
                    data[i] = historyAqi.get(i);
                }
            }
            refreshChartData(data);
        }
    }

    public View getBitmapProviderView() {
        return mBitmapProviderView;
    }
}
