package cn.aldevia.kaichi.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state kept across screens.
 */
public class Global {

    /**
     * Keyed by device MAC: whether the "filter below 5 %" / "below 10 %" hint was already shown.
     */
    public static Map<String, Boolean> mHasShowHintBelow5Map = new HashMap<>();
    /**
     * These are plain in-memory HashMaps with no synchronization. The flags are lost when the
     * process restarts.
     */
    public static Map<String, Boolean> mHasShowHintBelow10Map = new HashMap<>();
}
