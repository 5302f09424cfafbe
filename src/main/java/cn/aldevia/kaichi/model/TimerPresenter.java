/*
 * Turns a Timer into display strings from string resources: its trigger time in the phone's 12- or
 * 24-hour format, a label for its action id, and a description of its repeat days. Each method
 * only reads the timer.
 */
package cn.aldevia.kaichi.model;

import android.content.Context;
import android.text.format.DateFormat;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerPresenter {

    /**
     * Weekday to string resource id, used to list individual days.
     */
    private static final Map<Timer.WeekDay, Integer> sWeekDaysMap = new HashMap<>();

    static {
        sWeekDaysMap.put(Timer.WeekDay.SUN, R.string.weekday_timer_sun);
        sWeekDaysMap.put(Timer.WeekDay.MON, R.string.weekday_timer_mon);
        sWeekDaysMap.put(Timer.WeekDay.TUE, R.string.weekday_timer_tue);
        sWeekDaysMap.put(Timer.WeekDay.WED, R.string.weekday_timer_wed);
        sWeekDaysMap.put(Timer.WeekDay.THU, R.string.weekday_timer_thu);
        sWeekDaysMap.put(Timer.WeekDay.FRI, R.string.weekday_timer_fri);
        sWeekDaysMap.put(Timer.WeekDay.SAT, R.string.weekday_timer_sat);
    }

    public static String formatTimerAction(Context context, Timer timer) {
        StringBuilder timeStr = new StringBuilder();
        boolean is24Format = DateFormat.is24HourFormat(context);
        // In 12-hour mode the hour is taken modulo 12, so 13:05 shows as 01:05 with the PM label
        // and hour 0 shows as 00 with AM.
        timeStr.append(StringUtil.leftPad(String.valueOf(timer.getHour() % (is24Format ? 24 : 12)), 2, "0"));
        timeStr.append(":");
        timeStr.append(StringUtil.leftPad(String.valueOf(timer.getMinute()), 2, "0"));
        if (!is24Format) {
            timeStr.append(" ");
            timeStr.append(context.getString(timer.getHour() <= 11 ? R.string.weekday_am : R.string.weekday_pm));
        }
        return timeStr.toString();
    }

    public static String formatActionId(Context context, Timer timer) {
        String result;
        // Masking makes the action id unsigned; only 0x00 and 0x01 have labels, any other value
        // gets the unknown label.
        switch(timer.getActionId() & 0xFF) {
            case 0x00:// 指令动作，0x00表示关闭
                result = context.getString(R.string.device_timer_action_off);
                break;
            case 0x01: // 指令动作，0x01表示打开
                result = context.getString(R.string.device_timer_action_on);
                break;
            default:
                result = context.getString(R.string.device_timer_action_unknown);
                break;
        }
        return result;
    }

    public static String formatRepeatType(Context context, Timer timer) {

        String result;

        // Type 0x01 gets the single-time label; every other type is described from payload byte 0.
        if (timer.getType() == 0x01) {
            result = context.getString(R.string.device_timer_repeat_single_time);
        } else if ((timer.getDateData()[0] & 0xFF) == 0x3E) {
            result = context.getString(R.string.device_timer_repeat_workday);
        } else if ((timer.getDateData()[0] & 0xFF) == 0x41) {
            result = context.getString(R.string.device_timer_repeat_weekday);
        } else if ((timer.getDateData()[0] & 0xFF) == 0x7F) {
            result = context.getString(R.string.device_timer_repeat_everyday);
        } else {
            // Any other mask lists its days Sunday first, joined by single spaces; the payload
            // needs at least 3 bytes, since getEnableWeekDays otherwise returns null.
            StringBuilder enableWeekDaysStringBuilder = new StringBuilder();
            // 获取周 * 日开启标识
            List<Timer.WeekDay> enabledWeekdays = timer.getEnableWeekDays();
            for (Timer.WeekDay weekDay : enabledWeekdays) {
                enableWeekDaysStringBuilder.append(context.getString(sWeekDaysMap.get(weekDay))).append(" ");
            }
            // Drops the trailing space; an empty mask leaves an empty string.
            if (enableWeekDaysStringBuilder.length() >= 1) {
                enableWeekDaysStringBuilder.deleteCharAt(enableWeekDaysStringBuilder.length() - 1);
            }
            result = enableWeekDaysStringBuilder.toString();
        }
        return result;
    }
}
