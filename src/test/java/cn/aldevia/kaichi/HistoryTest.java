/*
 * Drives the device info screen through AppDriver against CloudServer and SimulatedNetwork
 * purifiers, then reads each chart's data back by reflection to check hourly indoor PM2.5 on an
 * AF100 and a seven-day clean-air series on a KA5. Before each test, setUp clears the stored user,
 * the DeviceManager cache and one preference, then signs in quietly with the fixed account, so
 * each test starts signed in with no device cached. The KA5 test follows the share button into
 * DeviceHistoryShareActivity, whose intent carries the path of the rendered image, and compares
 * the copy saved under Pictures byte for byte. Tests that change the default time zone rely on
 * tearDown to put the captured zone back.
 */
package cn.aldevia.kaichi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.legendmohe.rappid.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.module.device.DeviceHistoryShareActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceInfoActivity;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device history: the AF100 hourly indoor chart and outdoor PM2.5 from the cloud, the KA5 week
 * chart and records, and the history image shared and saved as a picture.
 */
@RunWith(KaichiTestRunner.class)
public class HistoryTest {
    /**
     * Account that setUp signs in with and that each test subscribes its purifier to in
     * CloudServer.
     */
    private static final String ACCOUNT = "13800000021";
    private static final String PASSWORD = "secret12";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.clearUser();
        DeviceManager.getInstance().clear();
        // Clears whatever an earlier test left under this key, so nothing stale is read back.
        PrefUtil.setStringValue(mApp, "EXTRA_DATA_PM25", null);
        mDriver.signInQuietly(ACCOUNT, PASSWORD);
    }

    @After
    public void tearDown() {
        // Runs after failing tests too, so a zone set midway never leaks into the next test.
        TimeZone.setDefault(mZone);
        mDriver.closeAll(true);
    }

    @Test
    public void af100ShowsThisHoursIndoorAndOutdoorPm25() throws Exception {
        // the phone keeps China time; the cloud's times are UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The location must match the city CloudServer is given next, or the outdoor value of 57
        // would not be found.
        PrefUtil.setStringValue(mApp, "PREF_KEY_LOCATION", "Beijing");
        CloudServer.setOutdoorPm25("Beijing", 57);
        SimulatedPurifier purifier = new SimulatedPurifier("ACCF23000021", 3021, Config.AF100_PRODUCT_ID);
        // Data point 11 is set before the purifier joins the network and is subscribed, so 42 is
        // the indoor value the chart must show for this hour.
        purifier.setPoint(11, (short) 42);
        SimulatedNetwork.getInstance().add(purifier);
        CloudServer.subscribe(ACCOUNT, "ACCF23000021");   // the cloud takes a snapshot

        final Activity info = mDriver.open(DeviceInfoActivity.class, intent(purifier));
        // The outdoor value arrives after the screen opens; waitFor gives it up to 10000 ms.
        assertTrue("outdoor", mDriver.waitFor(() -> "57".equals(AppDriver.text(info, R.id.pm_outdoor_value)), 10000));
        ((ViewPager) info.findViewById(R.id.device_info_viewpager)).setCurrentItem(1);
        final BarChart chart = (BarChart) info.findViewById(R.id.data_chart);
        assertTrue("indoor", mDriver.waitFor(() -> data(chart) != null, 10000));
        // Labels are zero-padded hours in the default zone, so at 9 in the morning Shanghai time
        // the label is "09:00"; the check holds only if the UTC times from the cloud were shifted
        // into that zone.
        String hour = String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // indexOf gives -1 when the hour is missing, and the get below then throws instead of
        // passing.
        int index = Arrays.asList(data(chart).getXVals()).indexOf(hour);
        assertEquals(42f, data(chart).getDataSets().get(0).getEntries().get(index).getVal(), 0f);
    }

    @Test
    public void ka5HistoryImageIsSharedAndSaved() throws Exception {
        SimulatedPurifier purifier = new SimulatedPurifier("ACCF23000022", 3022, Config.KA5_PRODUCT_ID);
        SimulatedNetwork.getInstance().add(purifier);
        CloudServer.subscribe(ACCOUNT, "ACCF23000022");
        Activity info = mDriver.open(DeviceInfoActivity.class, intent(purifier));
        ((ViewPager) info.findViewById(R.id.device_info_viewpager)).setCurrentItem(1);
        mDriver.idle();
        // six days of clean-air values, then today
        List<Float> week = new ArrayList<>();
        // Only the first data set is read; each entry is one day's clean-air value.
        for (Entry e : data((BarChart) info.findViewById(R.id.data_chart)).getDataSets().get(0).getEntries()) {
            week.add(e.getVal());
        }
        assertEquals(Arrays.asList(130f, 160f, 110f, 90f, 140f, 120f, 150f), week);
        // The expected title is built from the same format resource with 20 hours, so the check
        // holds in any app language.
        assertEquals(mApp.getString(R.string.device_history_record_hour_format, 20L), AppDriver.text(info, R.id.device_history_clock_title));

        info.findViewById(R.id.share_button).performClick();
        // The intent's EXTRA_DATA holds the path of the image the info screen rendered.
        Activity share = mDriver.followStarted();
        assertTrue(share instanceof DeviceHistoryShareActivity);
        File image = new File(share.getIntent().getStringExtra("EXTRA_DATA"));
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        // decodeFile returns null for a file it cannot decode, so a missing or broken image fails
        // here.
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);

        share.findViewById(R.id.device_history_share_weibo_container).performClick();
        mDriver.idle();
        assertNull("share failed", AppDriver.promptText(share));

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(share).clickMenuItem(R.id.share_download));
        mDriver.idle();
        File[] saved = pictures().listFiles();
        // A single save must leave exactly one file in the Pictures directory.
        assertEquals(1, saved.length);
        assertEquals(mApp.getString(R.string.device_history_save_local_file, saved[0].getAbsolutePath()), AppDriver.promptText(share));
        // The saved picture must be a byte-for-byte copy of the shared image, not a re-encoding.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void picturesSavedTwelveHoursApartAreBothKept() throws Exception {
        File png = new File(mApp.getCacheDir(), "history.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity share = mDriver.open(DeviceHistoryShareActivity.class, new Intent().putExtra("EXTRA_DATA", png.getAbsolutePath()));
        // a morning hour of some zone; twelve hours later is the same day there
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = -12;
        // From offset -12 the loop moves east until the local hour is 1 to 10: at 20:00 UTC, -12
        // gives 8 at once; at 05:00 UTC, -12 gives 17 and the loop stops at -4, giving 1. Twelve
        // hours later is then 13 to 22 on the same local date, and both hours read the same on a
        // 12-hour clock, e.g. 8 and 20.
        while ((utcHour + offset + 24) % 24 < 1 || (utcHour + offset + 24) % 24 > 10) {
            offset++;
        }
        // A fixed zone with a signed offset, e.g. "GMT-4"; the second save uses the zone twelve
        // hours east.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        shadowOf(share).clickMenuItem(R.id.share_download);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset + 12)));
        shadowOf(share).clickMenuItem(R.id.share_download);
        assertEquals(2, pictures().listFiles().length);
    }

    // ---- helpers

    private Intent intent(SimulatedPurifier purifier) {
        // Built from the purifier's MAC, device id and product id, the values the info screen
        // needs to find the simulated device.
        Device device = new Device(new XDevice(purifier.getMac(), purifier.getDeviceId(), purifier.getProductId()));
        AirFilterDevice af = new AirFilterDevice(device);
        // what the device list holds after the purifier reported its data points
        af.setCleanAirToday((Short) purifier.getPoint(8));
        af.setCleanAirSixday((byte[]) purifier.getPoint(9));
        af.setTotalUsageTime((Integer) purifier.getPoint(7));
        // The cast selects the Serializable overload of putExtra.
        return new Intent().putExtra("EXTRA_DATA", (java.io.Serializable) af);
    }

    private File pictures() {
        return mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private static BarData data(BarChart chart) throws Exception {
        // mData is declared on Chart, not BarChart, and getDeclaredField does not search
        // superclasses, so it is looked up on Chart.class.
        Field f = Chart.class.getDeclaredField("mData");
        f.setAccessible(true);
        // Null until the chart has data, which the AF100 test's wait polls for.
        return (BarData) f.get(chart);
    }
}
