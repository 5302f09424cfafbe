/*
 * Feeds byte slices into one KaercherCmdBuffer whose listener collects every complete frame and
 * every timed-out partial frame, then checks those two lists. After each feed the main looper is
 * drained, so callbacks the buffer posts have run before the asserts. Frames are built with
 * KaercherCmd.toBytes, so the buffer and the command class are checked against each other.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.kaichi.KaichiTestRunner;
import cn.aldevia.common.protocol.CmdBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pipe frames: built, split over several feeds, re-assembled by the buffer and parsed back.
 */
@RunWith(KaichiTestRunner.class)
public class KaercherCmdBufferTest {

    /**
     * Frames the buffer reports as complete, in arrival order; mTimeouts holds the partial bytes
     * handed over when a frame stalls.
     */
    private final List<byte[]> mFrames = new ArrayList<>();
    private final List<byte[]> mTimeouts = new ArrayList<>();
    private final KaercherCmdBuffer mBuffer = new KaercherCmdBuffer(null, new CmdBuffer.CmdBufferListener() {
        @Override
        public void onParseCmd(CmdBuffer buffer, byte[] cmdBytes) {
            mFrames.add(cmdBytes);
        }

        @Override
        public void onTimeout(CmdBuffer buffer, byte[] partCmdBytes) {
            mTimeouts.add(partCmdBytes);
        }
    });

    /**
     * Copies the bytes from index from up to, but not including, to, then runs what is queued on
     * the main looper.
     */
    private void feed(byte[] bytes, int from, int to) {
        mBuffer.feedBytes(Arrays.copyOfRange(bytes, from, to));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splitFrameIsReassembledAndParsedBack() {
        KaercherCmd sent = new KaercherCmd((byte) 1, (byte) 0x30, new byte[]{0x12, 0x34},
                new byte[]{5, 1, 0, 1, 1, 3, 3, 0x7F, 8, 30});
        byte[] bytes = sent.toBytes();

        feed(new byte[]{0x00, 0x13}, 0, 2); // noise before the header is skipped
        feed(bytes, 0, 3);                  // inside the header
        feed(bytes, 3, 9);                  // rest of the header and into the body
        // The header and part of the body are in, but no frame may be reported until its last byte
        // arrives.
        assertTrue(mFrames.isEmpty());
        feed(bytes, 9, bytes.length);

        assertEquals(1, mFrames.size());
        KaercherCmd got = new KaercherCmd(mFrames.get(0));
        assertTrue(got.isValid());
        assertEquals(sent.getCmd(), got.getCmd());
        assertEquals(sent.getSeq(), got.getSeq());
        assertEquals(0x30, got.getCmdType());
        assertArrayEquals(new byte[]{0x12, 0x34}, got.getAddr());
        assertArrayEquals(sent.getData(), got.getData());
    }

    @Test
    public void corruptFramesAreRejected() {
        byte[] badChk = new KaercherCmd((byte) 1, (byte) 0x02, new byte[]{1}, new byte[]{0, 1, 1}).toBytes().clone();
        badChk[8] ^= 0x01; // a data byte changed on the way: the frame comes out but fails its checksum
        byte[] badTail = new KaercherCmd((byte) 1, (byte) 0x02, new byte[]{1}, new byte[]{0, 1, 1}).toBytes().clone();
        badTail[badTail.length - 1] = 0x00; // no tail: the buffer drops it
        byte[] good = new KaercherCmd((byte) 1, (byte) 0x01, new byte[]{1}, new byte[]{4}).toBytes();

        // The three frames go in back to back in a single feed: first the bad-checksum frame, then
        // the one with no tail, then the good one.
        byte[] stream = new byte[badChk.length + badTail.length + good.length];
        System.arraycopy(badChk, 0, stream, 0, badChk.length);
        System.arraycopy(badTail, 0, stream, badChk.length, badTail.length);
        System.arraycopy(good, 0, stream, badChk.length + badTail.length, good.length);
        feed(stream, 0, stream.length);

        // Two frames come out. The bad-checksum frame is still reported but fails isValid, the
        // tailless one is not reported at all, and the good one arrives intact.
        assertEquals(2, mFrames.size());
        assertFalse(new KaercherCmd(mFrames.get(0)).isValid());
        assertTrue(new KaercherCmd(mFrames.get(1)).isValid());
        assertArrayEquals(good, mFrames.get(1));
    }

    @Test
    public void aFrameArrivingWithTheStartOfTheNextIsNotLost() {
        byte[] first = new KaercherCmd((byte) 1, (byte) 0x02, new byte[]{1}, new byte[]{0, 1, 1}).toBytes();
        byte[] next = new KaercherCmd((byte) 1, (byte) 0x01, new byte[]{1}, new byte[]{4}).toBytes();
        // One feed carries the whole first frame plus the next frame's first five bytes; the
        // second feed brings the rest.
        byte[] chunk = Arrays.copyOf(first, first.length + 5);
        System.arraycopy(next, 0, chunk, first.length, 5);
        feed(chunk, 0, chunk.length);
        feed(next, 5, next.length);
        // Moving the clock on by the full timeout checks that no timeout fires once both frames
        // are complete.
        ShadowLooper.idleMainLooper(CmdBuffer.TIMEOUT, TimeUnit.MILLISECONDS);

        assertEquals(2, mFrames.size());
        assertArrayEquals(first, mFrames.get(0));
        assertArrayEquals(next, mFrames.get(1));
        assertTrue(mTimeouts.isEmpty());
    }

    @Test
    public void truncatedFrameTimesOutAndTheNextFrameStillParses() {
        byte[] first = new KaercherCmd((byte) 1, (byte) 0x02, new byte[]{1}, new byte[]{0, 1, 1}).toBytes();
        // All but the last three bytes arrive, and the clock is then moved past the timeout, so
        // the partial frame goes to onTimeout.
        feed(first, 0, first.length - 3);
        ShadowLooper.idleMainLooper(CmdBuffer.TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(1, mTimeouts.size());

        // A fresh full frame fed afterwards must parse on its own, which shows the timeout left no
        // stale bytes in front of it.
        byte[] next = new KaercherCmd((byte) 1, (byte) 0x01, new byte[]{1}, new byte[]{4}).toBytes();
        feed(next, 0, next.length);
        assertEquals(1, mFrames.size());
        assertArrayEquals(next, mFrames.get(0));
    }
}
