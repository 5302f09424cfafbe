package cn.aldevia.kaichi.util;

/**
 * Conversions between the device ids the XLink side and Android Bluetooth use.
 */
public class ConversionUtil {

    /**
     * Turns a colon-less XLink MAC ("AABBCCDDEEFF") into the Bluetooth address form
     * ("AA:BB:CC:DD:EE:FF"). A MAC that already has colons is only upper-cased.
     */
    public static String convertToBleMac(String mac) {
        if (mac == null) {
            return null;
        }
        // Colons are stripped first, so both input forms come out the same.
        String plain = mac.replace(":", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // An odd length leaves a single last character: "ABC" gives "AB:C". Empty input gives
            // "".
            sb.append(plain, i, Math.min(i + 2, plain.length()));
        }
        return sb.toString();
    }
}
