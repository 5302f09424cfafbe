package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.manager.Constant;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.usecase.LoginUsecase;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import io.xlink.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: opens the activities it starts, types, taps,
 * and runs the main looper while the network and device stand-ins answer on their own threads.
 */
public class AppDriver {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Activity> mCreated = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks mTracker = new Tracker();
    private Activity mCurrent;

    public AppDriver() {
        // A phone that runs the app has Bluetooth LE.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Registered before any screen opens, so every activity the app creates lands in mCreated.
        mApp.registerActivityLifecycleCallbacks(mTracker);
    }

    /** The activities created since the driver started, in order. */
    public List<Activity> created() {
        return mCreated;
    }

    /** Destroys the created screens still alive, so their presenters leave the shared buses. */
    public void closeAll(boolean stopFirst) {
        // Unregistered first, so the list stops growing while the screens are torn down.
        mApp.unregisterActivityLifecycleCallbacks(mTracker);
        close(mCreated, stopFirst);
    }

    public static void close(List<Activity> activities, boolean stopFirst) {
        for (Activity activity : activities) {
            // Screens already destroyed are skipped; stopFirst runs onStop before onDestroy for
            // screens that are still started.
            if (!activity.isDestroyed()) {
                if (stopFirst) {
                    new Instrumentation().callActivityOnStop(activity);
                }
                new Instrumentation().callActivityOnDestroy(activity);
            }
        }
    }

    /** Forgets the stored user (it may outlive a test): the case starts signed out. */
    public static void clearUser() {
        // Removing the stored user alone is not enough: initUser reloads the in-memory user from
        // the now empty store.
        KVDB.remove(Constant.DB_KEY_USER_INSTANCE);
        UserManager.getInstance().initUser();
    }

    /** A new cloud user signed in by the app's use case, off screen; drops what the sign-in started. */
    public int signInQuietly(String account, String password) throws Exception {
        return signInQuietly(account, password, () -> UserManager.getInstance().isLogin(), 10000);
    }

    public int signInQuietly(String account, String password, Callable<Boolean> done, long timeoutMs) throws Exception {
        // Creates the account in the simulated cloud first, so the app's sign-in has a user to
        // find.
        int uid = CloudServer.addUser(account, password, "Ann");
        new LoginUsecase(mApp).execute(account, password);
        assertTrue("sign-in", waitFor(done, timeoutMs));
        // Drains every intent the sign-in started, so a later next() does not open a screen left
        // over from it.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
        return uid;
    }

    /** Signs in on the open sign-in screen; returns the screen that follows. */
    public Activity signIn(String account, String password) throws Exception {
        type(R.id.login_account_textview, account);
        type(R.id.login_password_textview, password);
        click(R.id.login_sign_in_button);
        return next();
    }

    /** Waits for the next screen the app starts and opens it. */
    public Activity next() throws Exception {
        final Activity[] started = new Activity[1];
        // A one-element array lets the lambda hand the opened screen back out.
        assertTrue("no screen started", waitFor(() -> (started[0] = followStarted()) != null, 10000));
        return started[0];
    }

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; idling afterwards runs the work the screen posted
        // while opening.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        mCurrent = activity;
        idle();
        return activity;
    }

    public Activity current() {
        return mCurrent;
    }

    /** Opens the next activity that the app started, as the system would; null if none. */
    @SuppressWarnings("unchecked")
    public Activity followStarted() {
        // Starts from the application context are looked at before those of the current screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && mCurrent != null) {
            next = shadowOf(mCurrent).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last idle and check, so a condition that became true at the very end still counts.
        idle();
        return Boolean.TRUE.equals(condition.call());
    }

    public void type(int id, String text) {
        ((EditText) mCurrent.findViewById(id)).setText(text);
    }

    public void click(int id) {
        mCurrent.findViewById(id).performClick();
        idle();
    }

    public String text(int id) {
        return text(mCurrent, id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Selects a tab of the main screen. */
    public Activity tab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(index).select();
        idle();
        return main;
    }

    /** The first added fragment of the type, or null. */
    public static Fragment fragment(Activity activity, Class<?> type) {
        List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // getFragments() can be null when nothing was ever added; it is treated as empty.
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
            if (f != null && f.isAdded() && type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The message of the prompt dialog the screen shows, or null. */
    public static String promptText(Activity activity) {
        List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
            // Only a dialog whose view exists is read.
            if (f instanceof CustomPromptDialog && f.isAdded() && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.msg_textview)).getText().toString();
            }
        }
        return null;
    }

    /** The first text view under the view that shows the text, or null. */
    public static View findByText(View view, String text) {
        // contentEquals also matches styled text; the search is depth-first and returns the first
        // match in tree order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A private field's value, looked up in the class and its superclasses. */
    public static Object field(Object target, String name) throws Exception {
        // The most derived class is searched first, so a field hiding one of the same name higher
        // up wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts of the visible text views of a window, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                // An empty text view falls back to its hint, so empty inputs still show what they
                // ask for.
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the window measures 0 by 0; at least 1 pixel per side keeps createBitmap
        // from rejecting the size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mCreated.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
