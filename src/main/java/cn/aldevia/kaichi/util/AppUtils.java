/*
 * Collects static helpers used across the app's screens. They cover styled top snackbars, MD5 hex
 * digests, parameter maps, locale switching, Wi-Fi state, Bluetooth and location permission
 * requests, default device names, purchase channel lookups, timestamp formatting and random hex
 * strings. The helpers are independent of each other. The only shared state is the two purchase
 * channel maps, filled once in the static block, and one date formatter. Several helpers read
 * app-wide singletons such as UserManager and DeviceManager instead of taking that data as
 * arguments.
 */
package cn.aldevia.kaichi.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.custom.CustomViewMenuWrapper;

import com.androidadvance.topsnackbar.TSnackbar;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.StringUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Maps the channel keys to display string resources; resolvePurchaseName falls back to the
     * others string for unknown keys.
     */
    private static Map<String, Integer> purchaseNameMap;
    /**
     * Maps channel view ids back to the same five keys, so a selected view can be turned into a
     * key and then into a label.
     */
    private static Map<Integer, String> purchaseIdMap;

    static {
        purchaseNameMap = new HashMap<>();
        purchaseNameMap.put("Shop", R.string.register_purchasing_channel_shop);
        purchaseNameMap.put("JD", R.string.register_purchasing_channel_jingdong);
        purchaseNameMap.put("Taobao", R.string.register_purchasing_channel_taobao);
        purchaseNameMap.put("TMall", R.string.register_purchasing_channel_tianmao);
        purchaseNameMap.put("Other", R.string.register_purchasing_channel_others);

        purchaseIdMap = new HashMap<>();
        purchaseIdMap.put(R.id.register_purchasing_channel_shop, "Shop");
        purchaseIdMap.put(R.id.register_purchasing_channel_jingdong, "JD");
        purchaseIdMap.put(R.id.register_purchasing_channel_taobao, "Taobao");
        purchaseIdMap.put(R.id.register_purchasing_channel_tianmao, "TMall");
        purchaseIdMap.put(R.id.register_purchasing_channel_others, "Other");
    }

    /**
     * Millisecond precision with a literal Z. No time zone is set, so dates format in the device's
     * default zone.
     */
    private static final SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * The snackbar is already shown when it is returned; the caller gets it for later use.
     */
    public static TSnackbar showTopSnackbar(ViewGroup contentView, String text, int duration) {
        Context context = contentView.getContext();
        TSnackbar snackbar = TSnackbar.make(contentView, text, duration);
        View snackbarView = snackbar.getView();
        snackbar.setAction(R.mipmap.ic_small_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.karcher_yellow));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextAppearance(context, R.style.AppTheme_Text_Bold);
        textView.setTextColor(ContextCompat.getColor(context, R.color.karcher_text_default));
        final String LF = "\n";
        // Allows as many lines as the text has, so "a\nb" gives 2. Trailing line breaks add none,
        // because split drops trailing empty pieces.
        textView.setMaxLines(text.split(LF).length);
        // 16dp of padding on every side, converted to pixels for this screen.
        int px = UIUtil.dpToPx(contentView.getContext(), 16);
        textView.setPadding(px, px, px, px);
        snackbar.show();
        return snackbar;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 uppercase hex characters. Any exception, including
     * one from a null input, makes it return null.
     */
    public static final String MD5(String s) {
        final char[] hexDigits = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };

        try {
            byte[] btInput = s.getBytes("UTF-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens with its sign, so masking is needed: byte 0xAB (-85) gives index
                // 10 and then 11, which is "AB".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs keys and values by index, and a repeated key keeps its last value: keys {"a","a"} with
     * {1,2} give {a=2}. Arrays that CommonUtil reports as empty, or arrays of unequal length,
     * throw.
     */
    public static Map<String, Object> createParams(String[] keys, Object[] values) {
        if (CommonUtil.isEmpty(keys) || CommonUtil.isEmpty(values))
            throw new IllegalArgumentException("keys or values are empty");

        if (keys.length != values.length)
            throw new IllegalArgumentException("key's length and value's length is not equal");

        HashMap<String, Object> resultMap = new HashMap<>();
        for (int i = 0; i < keys.length; ++i) {
            resultMap.put(keys[i], values[i]);
        }
        return resultMap;
    }

    /**
     * Sets the locale on the configuration from ctx's Resources and applies it with
     * updateConfiguration, so later lookups through those Resources use English.
     */
    public static void setEngLanguage(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = Locale.ENGLISH;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Matches the name ignoring case. "auto" and its alternative label give the device default,
     * "Bahasa" maps to English, and any other unrecognized name returns null.
     */
    public static Locale getLocaleFromLanguageName(Context ctx, String selectLanguage) {
        Locale targetLocale = null;
        if (selectLanguage.equalsIgnoreCase("auto") ||
                selectLanguage.equalsIgnoreCase("自动选择")) {
            targetLocale = Locale.getDefault();
        } else if (selectLanguage.equalsIgnoreCase("english")) {
            targetLocale = Locale.ENGLISH;
        } else if (selectLanguage.equalsIgnoreCase("简体中文")) {
            targetLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (selectLanguage.equalsIgnoreCase("繁体中文")) {
            targetLocale = Locale.TRADITIONAL_CHINESE;
        } else if (selectLanguage.equalsIgnoreCase("Bahasa")) {
            targetLocale = Locale.ENGLISH;
        } else if (selectLanguage.equalsIgnoreCase("Deutsch")) {
            targetLocale = Locale.GERMANY;
        }
        return targetLocale;
    }

    /**
     * Leaves the configuration untouched when the name is not recognized.
     */
    public static void setLanguageFromLanguageName(Context ctx, String selectLanguage) {
        Locale targetLocale = getLocaleFromLanguageName(ctx, selectLanguage);
        if (targetLocale != null) {
            Resources resources = ctx.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = targetLocale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static String getCurrentWifiSSID(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getSSID();
    }

    /**
     * Reports only the Wi-Fi network's connected state, not whether it is the active network.
     */
    public static boolean isConnectedWifi(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static String getPresentUsername() {
        return StringUtil.chooseNotNull(UserManager.getInstance().getNickname(),
                UserManager.getInstance().getPhone(),
                UserManager.getInstance().getEmail(),
                UserManager.getInstance().getAccount());
    }

    /**
     * The user's answer comes back to the activity's onActivityResult with requestCode.
     */
    public static void openBlueTooth(Activity context, int requestCode) {
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivityForResult(enabler, requestCode);
    }

    /**
     * Below Android 6.0, where runtime permissions do not apply, it returns true without asking.
     * Otherwise, if either location permission is missing, it requests both and returns false; the
     * grant result arrives in onRequestPermissionsResult with requestCode.
     */
    public static boolean checkBlePermission(Activity context, int requestCode) {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int first = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            );
            int second = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
            if (first != PackageManager.PERMISSION_GRANTED ||
                    second != PackageManager.PERMISSION_GRANTED) {
                res = false;
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCode);
            }
        }
        return res;
    }

    /**
     * Picks the lowest free slot among existing names that start with the default name. The first
     * digit run in such a name marks that number, and a name with no digits marks slot 0. With
     * only "<default> 2" present, slot 0 is free and the plain default name is returned. With both
     * "<default>" and "<default> 2", the result is the numbered name for 1.
     */
    public static String genDeviceDefaultName(Context context) {
        final int MAX_COUNT = 256;
        if (DeviceManager.getInstance().getAllItems().size() == 0) {
            return context.getString(R.string.device_name_default_value_default);
        } else {
            int idx = 0;
            final boolean[] ids = new boolean[MAX_COUNT];
            final String pattern = "(\\d+)";
            final Pattern numberPattern = Pattern.compile(pattern);
            String defaultName = context.getString(R.string.device_name_default_value_default);
            for (Device device : DeviceManager.getInstance().getAllItems()) {
                if (device.getCustomName() != null && device.getCustomName().startsWith(defaultName)) {
                    String deviceName = device.getCustomName();
                    Matcher matcher = numberPattern.matcher(deviceName);
                    if (matcher.find()) {
                        String integer = matcher.group(1);
                        int match = Integer.valueOf(integer);
                        // numbers beyond the tracked range cannot collide with a generated name
                        if (match < MAX_COUNT) {
                            ids[match] = true;
                        }
                    } else {
                        // A default-prefixed name without digits takes the unnumbered slot.
                        ids[0] = true;
                    }
                }
            }

            for (int i = 0; i < ids.length; i++) {
                if (!ids[i]) {
                    idx = i;
                    break;
                }
            }
            // idx stays 0 both when slot 0 is free and when all 256 slots are taken, and both
            // cases return the plain default name.
            return idx == 0 ? context.getString(R.string.device_name_default_value_default) : context.getString(R.string.device_name_default_value, idx);
        }
    }


    /**
     * Shows a network error dialog only when the context is an AppCompatActivity, because the
     * dialog needs that activity's fragment manager; otherwise it returns null and shows nothing.
     */
    public static BaseDialogFragment resolveGlobalIOException(Context context, IOException e) {
        if (context instanceof AppCompatActivity) {
            return CustomPromptDialog.newInstance(context.getString(R.string.network_io_error))
                    .show(((AppCompatActivity) context).getSupportFragmentManager());
        } else {
            return null;
        }
    }

    /**
     * Wraps the item so it renders through the custom_menu layout, with its title in
     * title_textview.
     */
    public static MenuItem applyMenuCustomView(Activity activity, MenuItem item) {
        return new CustomViewMenuWrapper(item, activity, R.layout.custom_menu, R.id.title_textview);
    }

    public static MenuItem applyMenuCustomView(Fragment fragment, MenuItem item) {
        return new CustomViewMenuWrapper(item, fragment, R.layout.custom_menu, R.id.title_textview);
    }

    /**
     * Any key outside the five mapped ones resolves to the others label; null is handled the same
     * way, since a HashMap lookup accepts a null key.
     */
    public static int resolvePurchaseName(String key) {
        if (!purchaseNameMap.containsKey(key)) {
            return R.string.register_purchasing_channel_others;
        } else {
            return purchaseNameMap.get(key);
        }
    }

    /**
     * Returns null for an id outside the five mapped channel views.
     */
    public static String resolvePurchaseKey(@IdRes int idRes) {
        return purchaseIdMap.get(idRes);
    }

    public static String applyAppTimeFormat(Date date) {
        return sDateFormatter.format(date);
    }

    /**
     * Draws each character uniformly from the sixteen uppercase hex digits; a length of 0 or less
     * returns an empty string.
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "ABCDEF0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
