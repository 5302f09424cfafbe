package cn.aldevia.kaichi;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import cn.aldevia.kaichi.ui.module.splash.SplashActivity;
import io.xlink.wifi.sdk.sim.SimulatedCap;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a phone would (the README's start command): the cloud stand-in runs on
 * 127.0.0.1 (KaichiTestRunner), a simulated purifier waits on the LAN and a simulated CAP
 * advertises over Bluetooth LE, Robolectric creates KaichiApplication from the manifest, the
 * launcher activity runs through its countdown, and the screen that then shows is printed and drawn
 * to target/start-screen.png.
 */
@RunWith(KaichiTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both devices are put in range before the splash opens, so they are present from the
        // moment the app starts.
        SimulatedNetwork.getInstance().add(new SimulatedPurifier("ACCF23000001", 1001, Config.KA5_PRODUCT_ID));
        System.out.println("In range: Wi-Fi purifier ACCF23000001, product " + Config.KA5_PRODUCT_ID);
        new SimulatedCap("AA:BB:CC:DD:EE:01", Config.CAP_PRODUCT_ID);
        System.out.println("In range: CAP purifier (Bluetooth LE) AA:BB:CC:DD:EE:01, product " + Config.CAP_PRODUCT_ID);
        final AppDriver driver = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        driver.open(SplashActivity.class, launcher);
        print("Splash", driver.current());

        // A one-element array lets the lambda pass the started activity out, because locals it
        // captures must be effectively final.
        final Activity[] next = new Activity[1];
        // Allows the splash countdown up to 10 s (10000 ms) to start the next screen.
        assertTrue("the splash starts no screen", driver.waitFor(() -> (next[0] = driver.followStarted()) != null, 10000));
        // The condition is never true, so this only lets the new screen run for 500 ms before it
        // is printed and drawn.
        driver.waitFor(() -> false, 500);
        print("Then", next[0]);
        File png = new File("target/start-screen.png");
        AppDriver.screenshot(next[0], png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Checked last, so the screen is printed and saved even when it is not the login screen.
        assertTrue(next[0] instanceof LoginActivity);
    }

    private static void print(String when, Activity activity) {
        System.out.println(when + ": " + activity.getClass().getSimpleName());
        for (String text : AppDriver.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("    " + text);
        }
    }
}
