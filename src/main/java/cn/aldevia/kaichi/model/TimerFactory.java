/*
 * Hands out unique timer ids from 0 to 254 and tracks all 256 ids as bits in eight 32-bit ints,
 * stored in SharedPreferences as a comma-joined string. init must run first: it keeps a weak
 * context and loads the stored bits, and each mark or clear writes the whole set back.
 * createDefaultTimer takes a lock, draws a free id by scanning from a random start, marks it used
 * and builds a disabled timer set to the phone's current hour and minute.
 */
package cn.aldevia.kaichi.model;

import android.content.Context;

import com.legendmohe.rappid.util.NumberUtil;
import com.legendmohe.rappid.util.PrefUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 创建定时器的工厂类
 */

public class TimerFactory {

    private static final int TIMER_ID_BIT_SET_LEN = 8;
    private static WeakReference<Context> mContext;
    private static final Object sCreateTimerLock = new Object();
    /**
     * Id n lives in word n / 32 at bit n % 32; 8 words of 32 bits cover all 256 ids.
     */
    private static int[] sTimerIdBitSet = new int[TIMER_ID_BIT_SET_LEN];
    /**
     * Identity table 0 to 255, rotated by getNewTimerId to get its scan order.
     */
    private static final int[] sTimerIdArray = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            sTimerIdArray[i] = i;
        }
    }

    public static void init(Context context) {
        // Held weakly, so getContext throws once the context has been collected and init must be
        // called again.
        mContext = new WeakReference<>(context);
        loadTimerIds();
    }

    private static Context getContext() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("context is null");
        }
        return mContext.get();
    }

    /***
     * 从 SharedPreferences 里读取当前已用的定时器 id 记录。
     */
    public static void loadTimerIds() {
        String timeIdString = PrefUtil.getStringValue(getContext(), "PREF_KEY_TIMER_ID", "");
        // An empty or unreadable record gives a split count other than 8 and leaves the in-memory
        // bits unchanged; the trailing comma saveTimerIds writes is dropped by split, so a saved
        // record yields exactly 8 parts.
        String[] timeIdStringArray = timeIdString.split(",");
        if (timeIdStringArray.length == TIMER_ID_BIT_SET_LEN) {
            for (int i = 0; i < TIMER_ID_BIT_SET_LEN; i++) {
                sTimerIdBitSet[i] = Integer.parseInt(timeIdStringArray[i]);
            }
        }
    }

    /***
     * 保存当前已用的定时器 id 记录到 SharedPreferences 里。
     */
    public static void saveTimerIds() {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // Each word is written as a signed decimal int; a word with bit 31 set comes out negative,
        // which parseInt reads back unchanged.
        for (; i < TIMER_ID_BIT_SET_LEN; i++) {
            stringBuilder.append(sTimerIdBitSet[i]).append(",");
        }
        PrefUtil.setStringValue(getContext(), "PREF_KEY_TIMER_ID", stringBuilder.toString());
    }

    /***
     * 标记一个指定 ID 的定时器为已用定时器。例如用于重置计时器时。
     */
    public static void markTimerIdUsed(byte id) {
        // Masking turns negative bytes into 128 to 255; for example byte -56 is id 200, word 6,
        // bit 8.
        int group = (id & 0xff) / 32;
        int pos = (id & 0xff) % 32;
        sTimerIdBitSet[group] |= (1 << pos);
        saveTimerIds();
    }

    /***
     * 标记一个指定 ID 的定时器为未用定时器。例如用于取消定时器时。
     */
    public static void markTimerIdUnused(byte id) {
        int group = (id & 0xff) / 32;
        int pos = (id & 0xff) % 32;
        sTimerIdBitSet[group] &= ~(1 << pos);
        saveTimerIds();
    }

    /***
     * 清除计时器记录。例如用于重置计时器 id 时。
     */
    public static void clearTimerIds() {
        synchronized (sCreateTimerLock) {
            // Replaces the array with all zeros and persists that, freeing every id.
            sTimerIdBitSet = new int[TIMER_ID_BIT_SET_LEN];
            saveTimerIds();
        }
    }

    /***
     * 获取新定时器 id。
     */
    public static byte getNewTimerId() {
        int offsetIdx = NumberUtil.randInt(0, 255);

        // 从随机位置开始查找未用的 id
        int[] shiftArray = new int[sTimerIdArray.length];
        // These two copies rotate the table to start at the offset; an offset of 250 gives 250 to
        // 255, then 0 to 249, so each id is tried once.
        System.arraycopy(sTimerIdArray, offsetIdx, shiftArray, 0, sTimerIdArray.length - offsetIdx);
        System.arraycopy(sTimerIdArray, 0, shiftArray, sTimerIdArray.length - offsetIdx, offsetIdx);

        // Returns -1 when no id is free. 0xFF is never handed out: as a byte it is -1, and the
        // timer protocol uses it for "all timers".
        byte id = -1;
        for (int i = 0; i < 256; i++) {
            int curId = shiftArray[i];
            int groupIdx = curId / 32;
            int posIdx = curId % 32;
            // The first id that is free and not 0xFF is marked and saved at once, before the timer
            // using it exists.
            if (curId != 0xFF && (sTimerIdBitSet[groupIdx] & (1 << posIdx)) == 0) { // 没有用过
                id = (byte)(curId & 0xFF);
                // 记录当前定时器 id
                markTimerIdUsed(id);
                break;
            }
        }
        return id;
    }

    /***
     * 创建一个默认的定时器，初始的定时时间为手机的当前时间。
     * @throws IndexOutOfBoundsException
     */
    public static Timer createDefaultTimer() throws IndexOutOfBoundsException {

        if (sTimerIdBitSet == null) {
            throw new NullPointerException("init has not been invoked.");
        }

        // Holding the lock while picking and marking keeps two concurrent creators from getting
        // the same free id.
        synchronized (sCreateTimerLock) {
            byte id = getNewTimerId();

            // 创建新的定时器
            if (id != -1) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);

                // Wire bytes for the byte-array constructor: a repeating type 0x01 timer with an
                // empty weekday mask; at 14:05 the payload is 0x00, 14, 5.
                return new Timer(
                        new byte[]{
                                (byte)id,   // Timer Id
                                (byte)0x01, // Action Id
                                (byte)0x00, // 预留
                                (byte)0x01,
                                (byte)0x00, // 禁用
                                (byte)0x01, // default minute(TYPE)
                                (byte)0x03, // data_len
                                (byte)0x00,
                                (byte)hour,
                                (byte)min,
                        });
            } else {
                // Reached when all 255 usable ids are marked used.
                throw new IndexOutOfBoundsException("id resources is already run out");
            }
        }
    }
}
