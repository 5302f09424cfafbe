package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.mvp.presenter.AFDeviceHistoryChartPresenter;
import cn.aldevia.kaichi.mvp.view.AFDeviceChartView;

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
import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * AF100 page 1 of the history: today's indoor PM2.5 as hourly averages (the last seven hours) from
 * the device snapshots, drawn as bars like DeviceHistoryChartFragment's daily chart.
 */
public class AFDeviceHistoryChartFragment extends MvpBaseFragment<AFDeviceHistoryChartPresenter>
        implements AFDeviceChartView, ViewPager.OnPageChangeListener {
    private static final String TAG = "AFDeviceHistoryChart";

    private AirFilterDevice mDevice;
    private BarChart mDataChart;
    private View mBitmapProviderView;

    public static BaseFragment newInstance(AirFilterDevice device) {
        AFDeviceHistoryChartFragment fragment = new AFDeviceHistoryChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AFDeviceHistoryChartPresenter createPresenterInstance() {
        return new AFDeviceHistoryChartPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        mPresenter.setDevice(mDevice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_history_chart, container, false);
        setupViews(view);
        mBitmapProviderView = view;
        mPresenter.getHistory(mDevice);
        return view;
    }

    @Override
    public void setupViews(View rootView) {
        mDataChart = (BarChart) rootView.findViewById(R.id.data_chart);
        XAxis xAxis = mDataChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.karcher_text_default));
        xAxis.setTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));
        xAxis.setTextSize(getResources().getDimension(R.dimen.chart_date_font_size));
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_chart_divider));

        YAxis leftYAxis = mDataChart.getAxisLeft();
        leftYAxis.setDrawLabels(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setAxisMinValue(0f);
        leftYAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_chart_divider));
        mDataChart.getAxisRight().setEnabled(false);

        mDataChart.setDrawGridBackground(false);
        mDataChart.setDrawValueAboveBar(true);
        mDataChart.setDrawMarkerViews(false);
        mDataChart.setDescription("");
        mDataChart.getLegend().setEnabled(false);
        mDataChart.setTouchEnabled(false);
    }

    @Override
    public void showHourDatas(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas) {
        if (mDataChart == null || getContext() == null) {
            return;
        }
        String[] xValues = new String[hourDatas.size()];
        ArrayList<BarEntry> yValues = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < hourDatas.size(); i++) {
            calendar.setTime(hourDatas.get(i).date);
            xValues[i] = StringUtil.leftPad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2, '0') + ":00";
            yValues.add(new BarEntry(hourDatas.get(i).average, i));
        }
        BarDataSet barDataSet = new BarDataSet(yValues, "pm2.5");
        barDataSet.setDrawValues(true);
        barDataSet.setValueTextSize(12f);
        barDataSet.setColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_good));
        barDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.app_air_quality_good));
        barDataSet.setValueTypeface(FontableHelper.getFont(getContext(), "ClanPro-NarrBold.otf"));
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return value <= 0 ? "" : String.valueOf((int) value);
            }
        });
        barDataSet.setBarSpacePercent(50);
        mDataChart.setData(new BarData(xValues, barDataSet));
        mDataChart.notifyDataSetChanged();
        mDataChart.invalidate();
    }

    @Override
    public void showHourDatasOut(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas) {
        // outdoor values go to the PM2.5 page through DeviceInfoActivity
    }

    public View getBitmapProviderView() {
        return mBitmapProviderView;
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
}
