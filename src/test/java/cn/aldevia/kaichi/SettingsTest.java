package cn.aldevia.kaichi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.util.CrashHandler;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.settings.LanguageSettingActivity;
import cn.aldevia.kaichi.ui.module.settings.VersionInfoActivity;
import cn.aldevia.kaichi.ui.module.splash.SplashActivity;
import com.legendmohe.rappid.util.PrefUtil;
import io.xlink.cloud.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings reached from the main menu (language, version and update download), the splash
 * image update and the crash report, against the cloud stand-in.
 */
@RunWith(KaichiTestRunner.class)
public class SettingsTest {
    /**
     * Key under which the splash image record is kept in KVDB; setUp removes it so that a record
     * stored by an earlier test cannot satisfy the splash waits.
     */
    private static final String LAST_SPLASH = "DB_KEY_LAST_SPLASH_IMAGE";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test body replaces it, so tearDown can
     * reinstall it.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Kept for the same reason: the twelve-hour crash test overrides the JVM default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.clearUser();
        KVDB.remove(LAST_SPLASH);
        // Every test in this class starts with this account signed in.
        mDriver.signInQuietly("13800000001", "secret12");
        // the user lets the app store a downloaded update
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mDriver.closeAll(false);
        // Without this, the CrashHandler installed by installedHandler, which wraps a Recorder,
        // would stay the JVM default for later tests.
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        TimeZone.setDefault(mZone);
    }

    // ---- language

    @Test
    public void choosingLanguageRestartsMainInThatLanguage() throws Exception {
        // pickLanguage opens the menu, taps the entry and idles, leaving the language screen as
        // the current activity.
        pickLanguage("Deutsch");
        assertEquals("Deutsch", PrefUtil.getStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", ""));
        // The language screen asks for a fresh MainActivity instead of recreating itself; the two
        // flags make the restarted main screen the only one in a new task.
        Intent restart = shadowOf(mDriver.current()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(mDriver.current().isFinishing());
        // Opens the main screen from that exact intent, so the locale it applies on start can be
        // checked.
        Activity main = mDriver.open(MainActivity.class, restart);
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().locale);
        // the tabs come back in German
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tablayout);
        // String.valueOf turns a missing tab text into "null", so the array comparison reports it
        // instead of throwing.
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        }
        assertArrayEquals(new String[]{"Geräte", "Hilfe", "Feedback", "Ich"}, titles);
        // the list marks the stored choice
        ListView list = (ListView) mDriver.open(LanguageSettingActivity.class, null)
                .findViewById(R.id.settings_lang_items_listview);
        // A newly opened language screen must check the row that matches the stored preference.
        assertEquals("Deutsch", list.getItemAtPosition(list.getCheckedItemPosition()));
    }

    @Test
    public void choosingTheCurrentLanguageOnlyCloses() throws Exception {
        // The stored value is lower case while the list entry reads "English"; the assertions
        // below require no restart and the stored text left exactly as it was.
        PrefUtil.setStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", "english");
        pickLanguage("English");
        assertTrue(mDriver.current().isFinishing());
        assertNull(shadowOf(mDriver.current()).getNextStartedActivity());
        assertEquals("english", PrefUtil.getStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", ""));
    }

    // ---- version info and update download

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        // The body of the published package; the queued download's URI must serve these same
        // bytes.
        byte[] apk = "apk-bytes".getBytes("UTF-8");
        CloudServer.setAppVersion("Full.1.0.1.0", "fixes", apk);
        Activity main = mDriver.open(MainActivity.class, null);
        // The menu item starts the version screen; followStarted makes it the current activity, so
        // the later clicks and text reads go to it.
        shadowOf(main).clickMenuItem(R.id.main_action_version);
        Activity version = mDriver.followStarted();
        assertTrue(version instanceof VersionInfoActivity);
        // The first tap asks the cloud; once the answer arrives, the current-version view shows
        // the published name, waited for up to 10 s.
        mDriver.click(R.id.version_info_refresh_button);
        assertTrue(mDriver.waitFor(() -> "Full.1.0.1.0".equals(mDriver.text(R.id.version_info_current_textview)), 10000));
        // After a newer version is found, the same button carries the download label, so the
        // second tap below downloads instead of checking again.
        assertEquals(version.getString(R.string.version_info_download_new_version), mDriver.text(R.id.version_info_refresh_button));
        mDriver.click(R.id.version_info_refresh_button);
        DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request shows that the second tap queued the download once.
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.database.Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertArrayEquals(apk, read(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI))));
    }

    @Test
    public void noVersionOrOlderBuildIsReportedLatest() throws Exception {
        // none published (4041020), then a build number below the app's 28454
        for (String published : Arrays.asList(null, "Full.1.0.0.9")) {
            // Each round publishes a one-byte placeholder package; only the version name matters
            // for the comparison.
            CloudServer.setAppVersion(published, "", new byte[1]);
            assertEquals(R.string.version_info_current_version_is_latest, checkVersion());
        }
    }

    @Test
    public void higherBuildNumberIsNewer() throws Exception {
        // 100000 > 28454, though "1" sorts before "2"
        CloudServer.setAppVersion("Full.1.0.0.100000", "", new byte[1]);
        // checkVersion reports which of its two outcomes appeared, by resource id.
        assertEquals(R.string.version_info_found_new_version, checkVersion());
    }

    // ---- splash image

    @Test
    public void newestSplashImageIsStoredAndShownAtNextStart() throws Exception {
        CloudServer.addSplashImage(new byte[]{1}, "old");
        // Spaces the two additions in time so that "new" is strictly the later one; the test
        // expects the app to keep the newest.
        Thread.sleep(5);
        CloudServer.addSplashImage(new byte[]{2}, "new");
        // Opening the main screen starts the splash update in the background; waitFor gives it up
        // to 10 s to store a record.
        mDriver.open(MainActivity.class, null);
        assertTrue(mDriver.waitFor(() -> KVDB.get(LAST_SPLASH) != null, 10000));
        XLinkApiService.SplashImage stored = (XLinkApiService.SplashImage) KVDB.get(LAST_SPLASH);
        assertEquals("new", stored.picture_description);
        assertArrayEquals(new byte[]{2}, read(stored.picture_url));
        // A cold start through the launcher action should load the stored URL into the drawee
        // view; the string form of its controller is searched for that URL.
        Activity splash = mDriver.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        String shown = String.valueOf(((com.facebook.drawee.view.SimpleDraweeView)
                splash.findViewById(R.id.splash_content_imageview)).getController());
        assertTrue(shown, shown.contains(stored.picture_url));
    }

    @Test
    public void emptySplashListDropsTheStoredImage() throws Exception {
        // Stands for a record saved on an earlier run; this test publishes no splash images, so
        // the cloud list is empty.
        XLinkApiService.SplashImage old = new XLinkApiService.SplashImage();
        old.picture_id = "a1";
        old.picture_url = CloudServer.getBaseUrl() + "/none.jpg";
        KVDB.set(LAST_SPLASH, old);
        mDriver.open(MainActivity.class, null);
        // The update finds the list empty and must delete the stored key rather than keep the old
        // record.
        assertTrue(mDriver.waitFor(() -> KVDB.get(LAST_SPLASH) == null, 10000));
    }

    // ---- crash report

    @Test
    public void crashWritesReportThenHandsOverToPreviousHandler() throws Exception {
        Recorder previous = new Recorder();
        CrashHandler handler = installedHandler(previous);
        IllegalStateException crash = new IllegalStateException("boom");
        Thread thread = new Thread("worker");
        // crash returns normally only when the Recorder threw Stop, that is, when the previous
        // handler was called.
        crash(handler, thread, crash);
        // assertSame checks that the handler passed on the very thread and throwable objects it
        // received.
        assertSame(thread, previous.mThread);
        assertSame(crash, previous.mError);
        // installedHandler deleted older reports, so exactly one file means this crash wrote one.
        File[] reports = reports(handler);
        assertEquals(1, reports.length);
        String report = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        // The report carries the stack trace, whose frames name this method because the exception
        // was created here.
        assertTrue(report, report.contains("crashWritesReportThenHandsOverToPreviousHandler"));
    }

    @Test
    public void crashesTwelveHoursApartKeepBothReports() throws Exception {
        CrashHandler handler = installedHandler(new Recorder());
        // the local clock at 03:mm:ss and then at 15:mm:ss of one day
        int utcHour = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        // Hours to add to UTC to reach local hour 15, kept in 0..23 because Java's % can be
        // negative. For UTC 20 this gives ((15-20)%24+24)%24 = 19, so the offsets are +7 h (local
        // 03) and +19 h (local 15).
        int toFifteen = ((15 - utcHour) % 24 + 24) % 24;
        // The two zones differ by exactly twelve hours, so both crashes fall on the same local
        // date at 03 and 15 and can share minutes and seconds.
        TimeZone.setDefault(new SimpleTimeZone((toFifteen - 12) * 3600000, "at03"));
        crash(handler, Thread.currentThread(), new RuntimeException("first"));
        TimeZone.setDefault(new SimpleTimeZone(toFifteen * 3600000, "at15"));
        crash(handler, Thread.currentThread(), new RuntimeException("second"));
        // Two files mean the second report did not replace the first, even though the two local
        // times differ only in the hour.
        assertEquals(2, reports(handler).length);
    }

    // ---- helpers

    private void pickLanguage(String name) throws Exception {
        // Each call opens a new main screen and reaches the language screen through its menu.
        Activity main = mDriver.open(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.main_action_language);
        Activity settings = mDriver.followStarted();
        assertTrue(settings instanceof LanguageSettingActivity);
        ListView list = (ListView) settings.findViewById(R.id.settings_lang_items_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // Passes the entry's position as the row id too; the child at that position is
                // used as the clicked view.
                list.performItemClick(list.getChildAt(i), i, i);
                // Runs the work posted by the click, such as the preference write and the restart,
                // before returning.
                mDriver.idle();
                return;
            }
        }
        // Reached only when no entry's text equals the name, so a renamed language fails here with
        // the name it looked for.
        throw new AssertionError("no entry " + name);
    }

    /** Checks the version on the version screen; returns the prompt or hint string shown. */
    private int checkVersion() throws Exception {
        final Activity version = mDriver.open(VersionInfoActivity.class, null);
        mDriver.click(R.id.version_info_refresh_button);
        final String latest = version.getString(R.string.version_info_current_version_is_latest);
        final String found = version.getString(R.string.version_info_found_new_version);
        // The two outcomes appear in different places: "latest" as a prompt dialog's message and
        // "found" in the hint view. The method waits up to 10 s for either, then rereads the
        // prompt to tell which one it was.
        assertTrue(mDriver.waitFor(() -> latest.equals(AppDriver.promptText(version))
                || found.equals(mDriver.text(R.id.version_info_version_hint_textview)), 10000));
        return latest.equals(AppDriver.promptText(version)) ? R.string.version_info_current_version_is_latest
                : R.string.version_info_found_new_version;
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole body is buffered in memory, and the loop ends at end of stream when read
            // returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The app's own install of its crash handler, made while the recorder is the default one. */
    private CrashHandler installedHandler(Recorder previous) {
        // Must come before onCreate, because the app's startup takes the default handler at that
        // moment as the one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Reruns the application's startup, which installs its CrashHandler as the new default;
        // the cast below fails with ClassCastException if it did not.
        mApp.onCreate();
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        // Removes reports from earlier runs, so the counts in the tests see only this test's
        // files.
        for (File old : reports(handler)) {
            old.delete();
        }
        return handler;
    }

    private static File[] reports(CrashHandler handler) {
        // Only files with the report prefix count; listFiles returns null when the directory does
        // not exist, and that case becomes an empty array.
        File[] files = new File(handler.getFilePath()).listFiles((dir, n) -> n.startsWith("com.kaercher.smartair_crash_"));
        return files == null ? new File[0] : files;
    }

    /** Runs the handler; the recorder stops it before it ends the process. */
    private static void crash(CrashHandler handler, Thread thread, Throwable e) {
        try {
            handler.uncaughtException(thread, e);
            // This is not a Stop, so the catch below does not take it and the test fails.
            throw new AssertionError("the previous handler was not called");
        } catch (Recorder.Stop expected) {
            // the report is written and the previous handler had its turn
        }
    }

    /** A previous handler that records its call and stops the crash handler before System.exit. */
    private static class Recorder implements Thread.UncaughtExceptionHandler {
        /**
         * An Error rather than an Exception, so it can be thrown from uncaughtException without a
         * throws clause and reaches crash(), which catches exactly this type.
         */
        static class Stop extends Error {
        }

        /**
         * Holds the thread and throwable of the last handed-over crash; both stay null until a
         * crash reaches the recorder.
         */
        Thread mThread;
        Throwable mError;

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            mThread = t;
            mError = e;
            // Stops the handler at the point where the real previous handler would have taken
            // over.
            throw new Stop();
        }
    }
}
