package cn.aldevia.kaichi.constant;

/**
 * App-wide ids and keys. The XLink keys, the Wi-Fi product ids and the company id are read from
 * the manifest meta-data at start (KaichiApplication); PRODUCT_ID is the product currently chosen
 * for adding a device. The CAP (BLE) product ids and activation secrets are fixed.
 */
public class Config {

    /**
     * These are mutable statics and stay null until the application has read the manifest. Any
     * code that runs earlier sees null.
     */
    public static String SECRET_KEY;
    public static String ACCESS_ID;
    public static String PRODUCT_ID;
    public static String KA5_PRODUCT_ID;
    public static String AF100_PRODUCT_ID;
    public static String COMPANY_ID;

    public static final String CAP_PRODUCT_ID = "160fa2b4c5e203e9160fa2b4c5e20a03";
    public static final String CAP_PRO_PRODUCT_ID = "160fa2b4c5e203e9160fa2b4c5e20a04";
    public static final String CAP_HOME_PRODUCT_ID = "160fa2b4c5e203e9160fa2b4c5e20a05";

    public static final String SECRET_KEY_PRO = "kaichi-cap-pro-secret";
    public static final String SECRET_KEY_HOME = "kaichi-cap-home-secret";
}
