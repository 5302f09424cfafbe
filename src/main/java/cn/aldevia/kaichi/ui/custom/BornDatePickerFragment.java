/*
 * Shows a bottom-sheet dialog for picking a birth year and month on two wheels. newInstance packs
 * the layout id, the title and the starting Calendar into the arguments. onCreateBaseDialog builds
 * the dialog, binds the views, fills the year and month lists and positions both wheels from that
 * Calendar. Each wheel selection edits the held Calendar in place. The done button passes the
 * Calendar to the listener set with setBornDatePickerListener, then dismisses.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.WheelViewListener;
import com.legendmohe.rappid.ui.CustomBottomSheetFragment;
import com.legendmohe.rappid.util.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BornDatePickerFragment extends CustomBottomSheetFragment {

    protected final static String EXTRA_TITLE = "EXTRA_TITLE";
    protected final static String EXTRA_DATE = "EXTRA_DATE";

    /**
     * Span of the year wheel: the current year plus the 100 years before it, 101 entries.
     */
    private static final int MAX_YEAR = 100;
    /**
     * Month labels in Calendar.MONTH order, so a wheel index equals the Calendar month value, 0
     * for January.
     */
    public final static int[] MONTHS = {R.string.date_jan, R.string.date_feb, R.string.date_mar, R.string.date_apr, R.string.date_may,
            R.string.date_jun, R.string.date_jul, R.string.date_aug, R.string.date_sep, R.string.date_oct, R.string.date_nov, R.string.date_dec};
    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.born_date_year_wheelview)
    WheelView mBornDateYearWheelview;
    @BindView(R.id.born_date_month_wheelview)
    WheelView mBornDateMonthWheelview;

    private Calendar mCalendar;
    private BornDatePickerListener mListener;
    private Unbinder unbinder;

    public static BornDatePickerFragment newInstance(String title, Calendar birthCalendar) {
        BornDatePickerFragment fragment = new BornDatePickerFragment();

        Bundle bundle = new Bundle();
        // Stored under the key onCreateBaseDialog reads back, which tells the dialog which layout
        // to inflate.
        bundle.putInt("BUNDLE_KEY_RESID", R.layout.fragment_born_date_wheel_bottomsheet);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putSerializable(EXTRA_DATE, birthCalendar);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        int layoutId = getArguments().getInt("BUNDLE_KEY_RESID");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.AppTheme_Dialog);
        // The translucent status flag is set only from KitKat on, where the flag exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            }
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Vendor ROMs get dark status-bar icons through their own calls.
        if (CommonUtil.isXiaomiRom()) {
            CommonUtil.setMiuiStatusBarDarkMode(dialog.getWindow(), true);
        } else if (CommonUtil.isMeizuRom()) {
            CommonUtil.setMeizuStatusBarDarkIcon(dialog.getWindow(), true);
        }

        dialog.setContentView(layoutId);
        // Binding must follow setContentView, since the views are looked up in the dialog's
        // content.
        unbinder = ButterKnife.bind(BornDatePickerFragment.this, dialog);

        String title = getArguments().getString(EXTRA_TITLE);
        mTitleTextview.setText(title);

        mYearsData = new ArrayList<>();
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = curYear - MAX_YEAR; i < curYear + 1; i++)
            mYearsData.add(i);

        mMonthsData = new ArrayList<>();
        for (int i = 0; i < MONTHS.length; i++)
            mMonthsData.add(getContext().getString(MONTHS[i]));

        // The wheels change this Calendar object directly, and done hands this same object to the
        // listener.
        mCalendar = (Calendar) getArguments().getSerializable(EXTRA_DATE);

        mBornDateYearWheelview.setAdapter(new ArrayWheelAdapter(mYearsData));
        // Counts back from the last entry, which is the current year. With 101 entries, the
        // current year gives 101-0-1 = 100 and a year 30 back gives 70. The year must lie in the
        // list's range for the index to fall within 0..100.
        mBornDateYearWheelview.setCurrentItem(mYearsData.size() - (curYear - mCalendar.get(Calendar.YEAR)) - 1);
        mBornDateYearWheelview.setCyclic(false);

        mBornDateMonthWheelview.setAdapter(new ArrayWheelAdapter(mMonthsData));
        mBornDateMonthWheelview.setCurrentItem(mCalendar.get(Calendar.MONTH));
        mBornDateMonthWheelview.setCyclic(false);

        mBornDateYearWheelview.setWheelViewListener(mWheelViewListener);
        mBornDateMonthWheelview.setWheelViewListener(mWheelViewListener);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public BornDatePickerFragment setBornDatePickerListener(BornDatePickerListener listener) {
        mListener = listener;
        return this;
    }

    // Keeps the day within the new month's length so the month does not roll over.
    private void setCalendarField(int field, int value) {
        // For example, take day 31 with the month switched to February in a non-leap year. The day
        // is first set to 1, then the month is set, the maximum is 28, and the day becomes 28
        // instead of spilling into March.
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(field, value);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private WheelViewListener mWheelViewListener = new WheelViewListener() {
        @Override
        public void onItemSelected(WheelView wheelView, int position) {
            // Tells the wheels apart by identity. A year-wheel position indexes mYearsData for the
            // real year, while a month position is already the Calendar month.
            if (wheelView == mBornDateYearWheelview)
                setCalendarField(Calendar.YEAR, mYearsData.get(position));
            else if (wheelView == mBornDateMonthWheelview)
                setCalendarField(Calendar.MONTH, position);
        }

        @Override
        public void onItemScrollStateChanged(WheelView wheelView, boolean isIdle) {

        }
    };

    @OnClick(R.id.done_button)
    public void onDoneClick() {
        if (mListener != null) {
            mListener.done(mCalendar);
        }
        dismiss();
    }

    /**
     * Filled in onCreateBaseDialog, and null before the dialog is built.
     */
    public List<String> mMonthsData;
    public List<Integer> mYearsData;

    public interface BornDatePickerListener {
        void done(Calendar calendar);
    }
}
