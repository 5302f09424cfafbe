/*
 * Builds timers by hand and runs them through the protocol and factory code: one record is
 * encoded, wrapped in a command frame and parsed back; one case fills the factory's id table until
 * only a single id is free; and one case checks pairs of timers for conflict, each pair differing
 * in one field.
 */
package cn.aldevia.kaichi.model;

import cn.aldevia.kaichi.KaichiTestRunner;
import cn.aldevia.kaichi.protocol.KaercherCmd;
import cn.aldevia.kaichi.protocol.TimerResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Timer records: encoded into the create frame, decoded from the device's answer; new ids; conflicts.
 */
@RunWith(KaichiTestRunner.class)
public class TimerTest {

    /**
     * Builds a weekly timer, type 0x03, whose three date bytes are a day mask, the hour and the
     * minute. Bit 0 of the mask is Sunday, so 0x22 (bits 1 and 5) is Monday and Friday, as the
     * first test asserts.
     */
    private static Timer weekly(int id, int action, boolean enabled, int days, int hour, int minute) {
        return new Timer((byte) id, (byte) action, enabled, (byte) 0x03,
                new byte[]{(byte) days, (byte) hour, (byte) minute});
    }

    @Test
    public void timerRecordRoundTripsThroughAFrame() {
        Timer timer = weekly(0x85, 1, true, 0x22, 7, 45); // Mon + Fri
        // The inner command is turned into bytes and a new command is rebuilt from them, so the
        // parser reads the record from a decoded frame as it would from a received one.
        KaercherCmd answer = new KaercherCmd(new KaercherCmd((byte) 1, (byte) 0x30, new byte[]{0, 1},
                timer.toBytes()).toBytes());

        Timer parsed = new TimerResponseParser().parse(answer);
        assertEquals((byte) 0x85, parsed.getId());
        assertEquals(1, parsed.getActionId());
        assertTrue(parsed.isEnabled());
        assertEquals(0x03, parsed.getType());
        assertEquals(7, parsed.getHour());
        assertEquals(45, parsed.getMinute());
        assertEquals(Arrays.asList(Timer.WeekDay.MON, Timer.WeekDay.FRI), parsed.getEnableWeekDays());
        // Re-encoding the parsed timer must give the very same bytes, so no field is lost or
        // changed on the trip.
        assertArrayEquals(timer.toBytes(), parsed.toBytes());
    }

    @Test
    public void defaultTimerTakesAFreeIdAndFailsWhenNoneIsLeft() {
        TimerFactory.init(RuntimeEnvironment.getApplication());
        // Id 255 (0xFF) is the "all timers" value of the protocol; a free ordinary id must be the
        // one handed out, whatever id the random search starts from.
        for (int round = 0; round < 10; round++) {
            // Cleared each round so that id 7, handed out in the round before, is free again.
            TimerFactory.clearTimerIds();
            // Marks 0 to 254 except 7, which leaves 7 as the only ordinary free id.
            for (int id = 0; id < 255; id++) {
                if (id != 7) {
                    TimerFactory.markTimerIdUsed((byte) id);
                }
            }
            Timer timer = TimerFactory.createDefaultTimer();
            assertEquals(7, timer.getId());
            assertFalse(timer.isEnabled());
            assertEquals(3, timer.getDateData().length);
        }
        // Id 7 was handed out in the last round, so the test expects the next request to find no
        // free id and throw.
        try {
            TimerFactory.createDefaultTimer();
            fail("no free id is left");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void conflictNeedsAnEnabledOtherActionAtTheSameDayAndTime() {
        Timer on = weekly(1, 1, true, 0x03, 8, 0); // Sun + Mon, power on
        // Masks 0x03 and 0x02 share Monday, both times are 8:00 and the actions differ, so this
        // pair conflicts; each line below changes just one of these.
        assertTrue(on.isConflictWith(weekly(2, 0, true, 0x02, 8, 0)));
        assertFalse(on.isConflictWith(weekly(2, 0, true, 0x04, 8, 0)));  // other day
        assertFalse(on.isConflictWith(weekly(2, 0, true, 0x02, 8, 1)));  // other minute
        assertFalse(on.isConflictWith(weekly(2, 1, true, 0x02, 8, 0)));  // same action
        assertFalse(on.isConflictWith(weekly(2, 0, false, 0x02, 8, 0))); // other one disabled

        // Type 0x02 timers carry six date bytes; these two have identical bytes and differ only in
        // action, so they conflict too.
        Timer once = new Timer((byte) 3, (byte) 1, true, (byte) 0x02, new byte[]{0x07, (byte) 0xE8, 5, 1, 8, 0});
        Timer onceOff = new Timer((byte) 4, (byte) 0, true, (byte) 0x02, new byte[]{0x07, (byte) 0xE8, 5, 1, 8, 0});
        assertTrue(once.isConflictWith(onceOff));
    }
}
