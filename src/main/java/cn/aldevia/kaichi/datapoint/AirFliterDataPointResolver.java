/*
 * Applies one XLink data point to a purifier model in place and returns the same instance, so
 * calls can be chained over a device's points. The boxed value is first turned into a long (or a
 * byte array for the six-day history) and then narrowed by the switch on the point's index to the
 * width the setter takes. Unknown indexes are only logged and leave the model unchanged.
 */
package cn.aldevia.kaichi.datapoint;

import cn.aldevia.kaichi.model.AirFilterDevice;

import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.bean.DataPoint;

/**
 * Writes one XLink data point into the purifier model. Indexes follow AirFilterDevice.FeatureCode;
 * the SDK hands values over boxed (Byte/Short/Integer/Long/Float, Boolean, String or byte[]).
 */
public class AirFliterDataPointResolver {

    private static final String TAG = "AirFliterDataPointResolver";

    public static AirFilterDevice resolve(AirFilterDevice device, DataPoint dataPoint) {
        Object value = dataPoint.getValue();
        // A point without a value leaves the field as it was, instead of being read as 0.
        if (value == null) {
            return device;
        }
        switch (dataPoint.getIndex()) {
            case AirFilterDevice.FeatureCode.D_FEATURE_POWER:
                // Byte casts keep only the low 8 bits: a value of 300 reaches the setter as 44
                // (300 - 256).
                device.setPower((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_INDOOR_AIR_QUALITY:
                device.setAirQuality((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_MODE:
                device.setMode((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_SPEED:
                device.setSpeed((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_FILTER_STATUS:
                device.setFilterStatus((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_HEPA_USAGE_TIME:
                device.setHEPAUsageTime((byte) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_TOTAL_USAGE_TIME:
                device.setTotalUsageTime(toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_CLEAN_AIR_TODAY:
                // Short casts keep the low 16 bits: 70000 becomes 4464 (70000 - 65536).
                device.setCleanAirToday((short) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_CLEAN_AIR_SIXDAYS:
                // The one point kept as raw bytes; this may be null when the hex text can't be
                // parsed.
                device.setCleanAirSixday(toBytes(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_CLEAN_AIR:
                device.setCleanAir(toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_PM25:
                device.setPM25((short) toLong(value));
                break;
            case AirFilterDevice.FeatureCode.D_FEATURE_EXCEPTION_LIST:
                device.setExceptionList((short) toLong(value));
                break;
            default:
                LogUtil.d(TAG, "unknown data point index:" + dataPoint.getIndex());
                break;
        }
        return device;
    }

    /**
     * Numbers keep their bits (a Byte of -1 stays -1, cast back to 0xff by the byte setters);
     * byte arrays are read big-endian.
     */
    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            // A Boolean becomes 1 for true and 0 for false.
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof byte[]) {
            // Big-endian fold: {0x01, 0x02} gives 1, then (1 << 8) | 2 = 258; with more than 8
            // bytes only the last 8 remain.
            long result = 0;
            for (byte b : (byte[]) value) {
                // The mask stops a negative byte from sign-extending, so 0xFF adds 255 instead of
                // filling the high bits with ones.
                result = (result << 8) | (b & 0xff);
            }
            return result;
        }
        try {
            // Text such as " 12 " parses to 12 after trimming; anything that doesn't parse is
            // logged and becomes 0.
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            LogUtil.w(TAG, "not a number:" + value);
            return 0;
        }
    }

    /**
     * byte[] as is; a String is read as hex text ("0012FFFF..."), as the SDK shows binary points.
     */
    private static byte[] toBytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        // Spaces are removed first, so "00 12" becomes {0x00, 0x12}; with an odd length the last
        // digit is dropped ("ABC" gives {0xAB}).
        String hex = value.toString().replace(" ", "");
        byte[] result = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < result.length; i++) {
                // Each pair is parsed as 0 to 255 and the cast wraps it, so "FF" is stored as -1.
                result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            LogUtil.w(TAG, "not hex bytes:" + value);
            return null;
        }
        return result;
    }
}
