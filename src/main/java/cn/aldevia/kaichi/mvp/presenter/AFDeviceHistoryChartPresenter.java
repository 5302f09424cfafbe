/*
 * Builds indoor and outdoor PM2.5 history charts for an air filter screen, as seven one-hour
 * averages. getHistory fetches today's snapshots for one device, and getHistoryOut fetches today's
 * outdoor readings for the location saved in preferences. Each then splits the records into hourly
 * buckets inside an RxJava flatMap and hands the list to the view. The window starts six hours
 * before the current hour, or at midnight early in the day. The two bucketing helpers differ only
 * in how they read a record's time and value. They share the HourData result type and the
 * HOUR_MILLIS and TOTAL_NUM constants.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.util.Log;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.api.service.XLinkEnvDataService;
import cn.aldevia.api.service.XLinkQueryRequest;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.view.AFDeviceChartView;
import cn.aldevia.kaichi.util.RxUtils;

import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.PrefUtil;

import io.xlink.wifi.sdk.XDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AFDeviceHistoryChartPresenter extends MvpBaseFragmentPresenter<AFDeviceChartView> {

    private AirFilterDevice mDevice;
    /**
     * Width of one chart bucket in milliseconds, 3,600,000, used to step from one bucket start to
     * the next.
     */
    private static final long HOUR_MILLIS = 60*60*1000;
    /**
     * Number of hourly buckets built per request, so each list sent to the view has seven entries.
     */
    private static final int TOTAL_NUM = 7;

    /**
     * One chart point: the start of its hour bucket and the integer mean of the readings inside
     * it, or 0 when the bucket is empty.
     */
    public static class HourData {
        public Date date;
        public int average;
    }

    public void setDevice(AirFilterDevice device) {
        mDevice = device;
    }

    public AFDeviceHistoryChartPresenter(AFDeviceChartView view) {
        super(view);
    }

    /**
     * Queries outdoor PM2.5 records updated between today's local midnight and the next midnight,
     * filtered by the saved location name. It averages them into hourly buckets and delivers the
     * list through showHourDatasOut.
     */
    public void getHistoryOut(Device device) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);// 设置为0时
        calendar.set(Calendar.MINUTE, 0);// 设置为0分
        calendar.set(Calendar.SECOND, 0);// 设置为0秒
        calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒
        long startTime = calendar.getTimeInMillis();// 今天零点零分零秒的毫秒数
        XDevice xdev = device.getXDevice();

        // A fresh calendar is needed because the first one was already moved to midnight; setting
        // HOUR_OF_DAY to 24 on a lenient GregorianCalendar rolls over to midnight of the next day.
        calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);// 设置为次日0时
        calendar.set(Calendar.MINUTE, 0);// 设置为0分
        calendar.set(Calendar.SECOND, 0);// 设置为0秒
        calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒
        long endTime = calendar.getTimeInMillis();// 明天零点零分零秒的毫秒数

        String PREF_KEY_LOCATION="PREF_KEY_LOCATION";
        // Reads the saved location with an empty-string default, so a missing preference never
        // yields null and the string calls below cannot throw.
        String loc=PrefUtil.getStringValue(getView().getContext(), PREF_KEY_LOCATION,"");

        // Drops one trailing city suffix character so the name can match the location names stored
        // by the service.
        if(loc.endsWith("市"))
            loc=loc.substring(0, loc.length()-1);


        // Several region names are replaced with a single substitute name before the query, so
        // readings come from the substitute's records.
        if(loc.contains("呼伦贝尔"))loc="海拉尔";

        if(loc.contains("山南")||loc.contains("日喀则")||loc.contains("那曲")||loc.contains("林芝"))
            loc="拉萨";
        if(loc.contains("昌都")||loc.contains("阿里"))
            loc="拉萨";

        XLinkQueryRequest request = new XLinkQueryRequest();
        request.offset=0;
        // Only the first 1000 matching records are fetched; anything past that is not included in
        // any bucket.
        request.limit=1000;
        // Both time bounds are inclusive, so a record stamped exactly at the next midnight also
        // matches.
        request.addQuery("update_time",new XLinkQueryRequest.Query<>().greaterAndEqual(new Date(startTime)).lessAndEqual(new Date(endTime)));
        // The location name is sent as a regex pattern, so any stored name containing loc matches,
        // not only an exact one.
        request.addQuery("location.name",new XLinkQueryRequest.Query<String>().regex(loc));
        XLinkApiManager.getInstance()
                .getEnvDataService()
                .getOutdoorPm25SnapshotObservable("YOUR_ENV_DATA_PRODUCT_ID", request)
                .flatMap(new Func1<XLinkEnvDataService.EnvDataResponse, Observable<ArrayList<HourData>>>() {
                    @Override
                    public Observable<ArrayList<HourData>> call(final XLinkEnvDataService.EnvDataResponse response) {
                        // The bucketing runs when this inner Observable is subscribed, so it stays
                        // inside the chain that RxUtils.applySchedulers configures below.
                        return Observable.create(new Observable.OnSubscribe<ArrayList<HourData>>() {
                            @Override
                            public void call(Subscriber<? super ArrayList<HourData>> subscriber) {
                                Log.e("huige---",response.list.toString());
                                for(XLinkEnvDataService.EnvDataResponse.EnvData enr:response.list) {
                                    LogUtil.d("========----", enr.pm25 + "-update_time:" + enr.update_time);
                                }

                                ArrayList<HourData> resultList = new ArrayList<HourData>();
                                // Picks the first bucket: with the hour at 14, h = 8, giving
                                // buckets 08:00 through 14:00. At hour 6 or earlier, 6 is not
                                // greater than 0, so h stays 0 and the buckets cover 00:00 to
                                // 06:59.
                                Calendar calendar = GregorianCalendar.getInstance();
                                int   h=0;
                                if (calendar.get(Calendar.HOUR_OF_DAY)-6>0)
                                    h=calendar.get(Calendar.HOUR_OF_DAY)-6;

                                    calendar.set(Calendar.HOUR_OF_DAY,h);// 设置为6小时前的整点
                                    calendar.set(Calendar.MINUTE, 0);// 设置为0分
                                    calendar.set(Calendar.SECOND, 0);// 设置为0秒
                                    calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒

                                long startTime = calendar.getTimeInMillis();
                                // 循环总次数
                                for (int i = 0; i < TOTAL_NUM; i++) {
                                    final HourData data = getTwoHourDayOut(response.list, startTime, i);
                                    resultList.add(data);
                                }
                                // Emits the finished list once, then completes.
                                subscriber.onNext(resultList);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .compose(RxUtils.<ArrayList<HourData>>applySchedulers())
                .subscribe(new Subscriber<ArrayList<HourData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ArrayList<HourData> dataList) {
                        // Only onNext updates the view; onError and onCompleted leave it
                        // unchanged.
                        getView().showHourDatasOut(dataList);
                    }
                });
    }

    /**
     * Averages the outdoor records whose parsed update_time falls in the half-open window
     * [startTime + hour·1h, startTime + (hour+1)·1h). The result is stamped with the window start.
     */
    private HourData getTwoHourDayOut(List<XLinkEnvDataService.EnvDataResponse.EnvData> snapshotList, long startTime, int hour) {
        long timeStart = startTime + HOUR_MILLIS * hour;
        long timeEnd = timeStart + HOUR_MILLIS;
        int sum = 0, num = 0;
        // The pattern reads ISO-8601 timestamps with a literal Z, and the UTC zone makes the
        // parsed value an absolute instant comparable to the local-time window.
        final SimpleDateFormat sDateFormater =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sDateFormater.setTimeZone(java.util.TimeZone.getTimeZone("UTC")); // the trailing 'Z' means UTC

        for (XLinkEnvDataService.EnvDataResponse.EnvData snapshot : snapshotList) {
            long timeCur = 0;
            try {
                // A record whose update_time fails to parse is skipped and counts toward neither
                // sum nor num.
                timeCur = sDateFormater.parse(snapshot.update_time).getTime();
                LogUtil.d("hahaha", timeCur+"---------"+snapshot.update_time);
                if (timeStart <= timeCur && timeCur < timeEnd) {
                    num ++;
                    int tmp = 0;
                    try {
                        // If reading pm25 throws, the record adds 0 to the sum but still counts in
                        // num, which lowers the average.
                        tmp = snapshot.pm25;
                    } catch (Exception e) {
                        tmp = 0;
                    }
                    sum += tmp;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        HourData data = new HourData();
        data.date = new Date(timeStart);
        // Integer division truncates: readings 40 and 55 give sum 95, num 2, average 47.
        data.average = num > 0 ? (sum / num) : 0;
        return data;
    }

    /**
     * Fetches up to 10000 of today's snapshots for the given device, averages one data point per
     * hour bucket, and delivers the list through showHourDatas.
     */
    public void getHistory(Device device) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);// 设置为0时
        calendar.set(Calendar.MINUTE, 0);// 设置为0分
        calendar.set(Calendar.SECOND, 0);// 设置为0秒
        calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒
        long startTime = calendar.getTimeInMillis();// 今天零点零分零秒的毫秒数

        XDevice xdev = device.getXDevice();

        calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);// 设置为次日0时
        calendar.set(Calendar.MINUTE, 0);// 设置为0分
        calendar.set(Calendar.SECOND, 0);// 设置为0秒
        calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒
        long endTime = calendar.getTimeInMillis();// 明天零点零分零秒的毫秒数

        XLinkApiService.DeviceSnapshotRequest request = new XLinkApiService.DeviceSnapshotRequest();
        request.offset=0;
        request.limit=10000;
        request.setDate(startTime,endTime);
        XLinkApiManager.getInstance()
                .getApiService()
                .getDeviceSnapshotObservable(xdev.getProductId(), xdev.getDeviceId(), request)
                .flatMap(new Func1<XLinkApiService.DeviceSnapshotResponse, Observable<ArrayList<HourData>>>() {
                    @Override
                    public Observable<ArrayList<HourData>> call(final XLinkApiService.DeviceSnapshotResponse response) {
                        return Observable.create(new Observable.OnSubscribe<ArrayList<HourData>>() {
                            @Override
                            public void call(Subscriber<? super ArrayList<HourData>> subscriber) {
                                ArrayList<HourData> resultList = new ArrayList<HourData>();
                                Calendar calendar = GregorianCalendar.getInstance();
                                int   h=0;
                                if (calendar.get(Calendar.HOUR_OF_DAY)-6>0)
                                    h=calendar.get(Calendar.HOUR_OF_DAY)-6;

                                    calendar.set(Calendar.HOUR_OF_DAY,h);// 设置为6小时前的整点
                                calendar.set(Calendar.MINUTE, 0);// 设置为0分
                                calendar.set(Calendar.SECOND, 0);// 设置为0秒
                                calendar.set(Calendar.MILLISECOND, 0);// 设置为0毫秒

                                    long startTime = calendar.getTimeInMillis();

                                // 循环总次数
                                for (int i = 0; i < TOTAL_NUM; i++) {
                                    // Same seven-bucket walk as in getHistoryOut, using the
                                    // device-snapshot averaging helper.
                                    final HourData data = getTwoHourDay(response.list, startTime, i);
                                    resultList.add(data);
                                }
                                subscriber.onNext(resultList);
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .compose(RxUtils.<ArrayList<HourData>>applySchedulers())
                .subscribe(new Subscriber<ArrayList<HourData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ArrayList<HourData> dataList) {
                        getView().showHourDatas(dataList);
                    }
                });
    }

    /**
     * Averages, per one-hour half-open window, the integer value of data point "11" across
     * snapshots whose snapshot_date falls in that window.
     */
    private HourData getTwoHourDay(List<XLinkApiService.DeviceSnapshot> snapshotList, long startTime, int hour) {
        long timeStart = startTime + HOUR_MILLIS * hour;
        long timeEnd = timeStart + HOUR_MILLIS;
        int sum = 0, num = 0;
        final SimpleDateFormat sDateFormater =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        for (XLinkApiService.DeviceSnapshot snapshot : snapshotList) {
            long timeCur = 0;
            // snapshot_date is compared directly with the millisecond window bounds, with no
            // parsing.
            timeCur = snapshot.snapshot_date;
            if (timeStart <= timeCur && timeCur < timeEnd) {
                try{
                    // Removing ".0" turns a value like "35.0" into "35" so parseInt accepts it. A
                    // missing key or a value like "35.5" throws and adds 0.
                    sum +=  Integer.parseInt(snapshot.dataPoints.get("11").replace(".0","").toString());
                }catch (Exception e){
                    sum+=0;
                }
                // num grows for every snapshot in the window, including those whose value failed
                // to parse, so such snapshots pull the average down.
                num++;
            }
        }
        HourData data = new HourData();
        data.date = new Date(timeStart);
        data.average = num > 0 ? (sum / num) : 0;
        return data;
    }
}
