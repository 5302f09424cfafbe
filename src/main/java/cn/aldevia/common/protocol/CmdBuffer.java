/*
 * Reassembles framed commands from a byte stream that may arrive in arbitrary chunks. feedBytes
 * posts each chunk to a Handler, which scans for a header while the state machine is pending and
 * otherwise pushes bytes into the writing states. WritingHeaderState collects headerLen bytes,
 * asks dataLen how many follow, sizes the shared BufferWriter and starts a timeout; WritingState
 * fills that buffer; PendingState then cancels the timeout and checks the tail. Complete frames
 * reach the listener's onParseCmd through a second handler message, and stalled frames reach
 * onTimeout with the partial bytes.
 */
package cn.aldevia.common.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.legendmohe.rappid.event.State;
import com.legendmohe.rappid.event.StateMachine;
import com.legendmohe.rappid.helper.BufferReader;
import com.legendmohe.rappid.helper.BufferWriter;
import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XDevice;

public abstract class CmdBuffer {
    private static final String TAG = "CmdBuffer";

    public final static int MSG_FEED_BYTES = 1;
    public final static int MSG_FOUND_CMD = 2;
    public final static int MSG_TIMEOUT = 3;
    public static final String EXTRA_BYTEARRAY = "EXTRA_BYTEARRAY";
    /**
     * Delay in milliseconds, as passed to sendMessageDelayed, between a completed header and the
     * abandonment of an unfinished frame.
     */
    public static final int TIMEOUT = 2000;

    public enum Event {
        RECV_HEADER,
        HEADER_END,
        APPEND_DATA,
        REACH_END,
        TIMEOUT,
    }

    public interface CmdBufferListener {
        void onParseCmd(CmdBuffer buffer, byte[] cmdBytes);

        void onTimeout(CmdBuffer buffer, byte[] partCmdBytes);
    }

    private StateMachine mStateMachine;
    private CmdBufferHandler mHandler;
    private CmdBufferListener mListener;
    private BufferWriter mBufferWriter;
    private XDevice mXDevice;

    /**
     * The CmdBufferHandler uses Handler's no-argument constructor, so it binds to the Looper of
     * the thread running this constructor; that thread must have one, and all parsing and listener
     * callbacks run on it.
     */
    public CmdBuffer(XDevice device, CmdBufferListener listener) {
        super();
        mXDevice = device;
        mListener = listener;

        mStateMachine = new StateMachine();
        State pendingState = new PendingState(this);
        State writingState = new WritingState(this);
        State writingHeaderState = new WritingHeaderState(this);
        mHandler = new CmdBufferHandler(mStateMachine, this, mListener);

        // Transitions: a found header moves pending to header collection, which loops on more
        // data, advances on a complete header or falls back on a bad length; the body state loops
        // on data and returns to pending on completion or timeout.
        pendingState.linkTo(writingHeaderState, Event.RECV_HEADER);
        writingHeaderState.linkTo(writingState, Event.HEADER_END);
        writingHeaderState.linkTo(writingHeaderState, Event.APPEND_DATA);
        writingHeaderState.linkTo(pendingState, Event.REACH_END);
        writingState.linkTo(writingState, Event.APPEND_DATA);
        writingState.linkTo(pendingState, Event.REACH_END);
        writingState.linkTo(pendingState, Event.TIMEOUT);

        mStateMachine.addStates(pendingState, writingState, writingHeaderState);
        mStateMachine.startSync(pendingState);
    }

    /**
     * Fixed header size; the handler passes this many bytes from the current position to
     * matchHeader.
     */
    public abstract int headerLen();

    public abstract boolean matchHeader(byte[] headerBytes);

    /**
     * Number of bytes after the header, read from the header; a negative value drops the frame.
     */
    public abstract int dataLen(byte[] headerBytes);

    /**
     * Receives the full frame, header included; false drops the frame with a warning.
     */
    public abstract boolean matchTail(byte[] wholePackage);

    /**
     * Only enqueues: the bytes travel in a Message Bundle and are parsed later on the handler's
     * thread.
     */
    public void feedBytes(byte[] bytes) {
        synchronized (this) {
            Bundle data = CommonUtil.bundleForPair(EXTRA_BYTEARRAY, bytes);
            Message msg = Message.obtain(mHandler, MSG_FEED_BYTES);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    public CmdBufferHandler getHandler() {
        return mHandler;
    }

    /**
     * Replaces the frame buffer shared by WritingState, PendingState and the timeout handler;
     * sized to header plus body so reachEnd marks the frame end.
     */
    private BufferWriter initBufferWriter(int len) {
        mBufferWriter = new BufferWriter(len);
        return mBufferWriter;
    }

    private BufferWriter getBufferWriter() {
        return mBufferWriter;
    }

    public static class WritingHeaderState extends State {
        private BufferWriter mHeaderWriter;
        private CmdBuffer mCmdBuffer;

        public WritingHeaderState(CmdBuffer cmdBuffer) {
            super("WritingHeaderState");
            mCmdBuffer = cmdBuffer;
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object o) {
            if (fromState.isEqualState(PendingState.class) && event == Event.RECV_HEADER) {
                // A fresh header buffer per frame; no bytes are read here, the handler loop then
                // feeds the same reader in through APPEND_DATA.
                mHeaderWriter = new BufferWriter(mCmdBuffer.headerLen());
            } else if (fromState.isEqualState(WritingHeaderState.class) && event == Event.APPEND_DATA) {
                BufferReader reader = (BufferReader) o;
                while (reader.hasNext()) {
                    byte b = reader.readByte();
                    mHeaderWriter.writeByte(b);
                    if (mHeaderWriter.reachEnd()) {
                        byte[] headerData = mHeaderWriter.toBytes();
                        int lenExceptHeader = mCmdBuffer.dataLen(headerData);
                        // lim is the whole frame size, e.g. headerLen 4 and dataLen 10 give 14. A
                        // negative dataLen, or one so large that the sum wraps below headerLen,
                        // drops the frame: REACH_END from this state makes PendingState do
                        // nothing, so no listener is called.
                        int lim = lenExceptHeader + mCmdBuffer.headerLen();
                        if (lenExceptHeader < 0 || lim < mCmdBuffer.headerLen()) {
                            LogUtil.w(TAG, "invalid data length in header:" + ByteUtil.bytesToHexString(headerData));
                            getStateMachine().postEventSync(Event.REACH_END);
                            return;
                        }
                        // The header is copied into the frame buffer so matchTail and the listener
                        // see the whole frame.
                        BufferWriter bufferWriter = mCmdBuffer.initBufferWriter(lim);
                        bufferWriter.writeBytes(headerData);

                        // The timeout covers only the body; it is scheduled once per valid header
                        // and removed when the frame completes.
                        Message msg = Message.obtain();
                        msg.what = MSG_TIMEOUT;
                        mCmdBuffer.getHandler().sendMessageDelayed(msg, TIMEOUT);

                        // Returning right after the header leaves any further bytes in the reader
                        // for the body state.
                        getStateMachine().postEventSync(Event.HEADER_END);
                        return;
                    }
                }
            }
        }
    }

    public static class WritingState extends State {
        private CmdBuffer mCmdBuffer;

        public WritingState(CmdBuffer cmdBuffer) {
            super("WritingState");
            mCmdBuffer = cmdBuffer;
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object o) {
            // With dataLen 0 the buffer is already full after the header, so the frame completes
            // without waiting for more bytes.
            if (fromState.isEqualState(WritingHeaderState.class) && event == Event.HEADER_END
                    && mCmdBuffer.getBufferWriter().reachEnd()) {
                getStateMachine().postEventSync(Event.REACH_END);
            } else if (fromState.isEqualState(WritingState.class) && event == Event.APPEND_DATA) {
                BufferReader reader = (BufferReader) o;
                if (mCmdBuffer.getBufferWriter().reachEnd()) {
                    getStateMachine().postEventSync(Event.REACH_END);
                    return;
                }

                // Consumes only up to the frame end; surplus bytes stay in the reader, and the
                // handler loop rescans them for the next header.
                while (reader.hasNext()) {
                    byte b = reader.readByte();
                    mCmdBuffer.getBufferWriter().writeByte(b);
                    // found cmd
                    if (mCmdBuffer.getBufferWriter().reachEnd()) {
                        getStateMachine().postEventSync(Event.REACH_END);
                        return;
                    }
                }
            }
        }
    }

    public static class PendingState extends State {
        private CmdBuffer mCmdBuffer;

        public PendingState(CmdBuffer cmdBuffer) {
            super("PendingState");
            mCmdBuffer = cmdBuffer;
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object o) {
            // Only a frame completed by WritingState is delivered; a bad header length or a
            // timeout also lands here but sends nothing.
            if (fromState.isEqualState(WritingState.class) && event == Event.REACH_END) {
                // Cancels the scheduled timeout so a stale one cannot abandon the next frame.
                mCmdBuffer.getHandler().removeMessages(MSG_TIMEOUT);
                byte[] cmdBytes = mCmdBuffer.getBufferWriter().toBytes();
                if (mCmdBuffer.matchTail(cmdBytes)) {
                    Bundle data = CommonUtil.bundleForPair(EXTRA_BYTEARRAY, cmdBytes);
                    // Delivery goes through another handler message, so onParseCmd runs after the
                    // current chunk is processed rather than inside the state transition.
                    Message msg = Message.obtain(mCmdBuffer.getHandler(), MSG_FOUND_CMD);
                    msg.setData(data);
                    msg.sendToTarget();
                } else {
                    LogUtil.w(TAG, "unknown package:" + ByteUtil.bytesToHexString(cmdBytes));
                }
            }
        }
    }

    private static class CmdBufferHandler extends Handler {
        private StateMachine mStateMachine;
        private CmdBufferListener mListener;
        private CmdBuffer mCmdBuffer;

        public CmdBufferHandler(StateMachine stateMachine, CmdBuffer buffer, CmdBufferListener listener) {
            mStateMachine = stateMachine;
            mListener = listener;
            mCmdBuffer = buffer;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FEED_BYTES) {
                byte[] data = msg.getData().getByteArray(EXTRA_BYTEARRAY);
                BufferReader reader = new BufferReader(data, 0);
                // Each pass drops one byte, hands the reader to a header match, or lets the
                // current writing state consume bytes, until the chunk is used up. Unmatched bytes
                // are skipped one at a time, so garbage before a header is discarded and parsing
                // resyncs at the next matching position.
                while (reader.hasNext()) {
                    if (mStateMachine.getCurrentState().isEqualState(PendingState.class)) {
                        byte[] headLenBytes = reader.peekBytes(mCmdBuffer.headerLen());
                        if (mCmdBuffer.matchHeader(headLenBytes)) {
                            // The header bytes are not read here; the next pass, now outside
                            // pending, passes them on through APPEND_DATA.
                            mStateMachine.postEventSync(Event.RECV_HEADER, reader);
                        } else {
                            reader.readByte();
                        }
                    } else {
                        mStateMachine.postEventSync(Event.APPEND_DATA, reader);
                    }
                }
            } else if (msg.what == MSG_FOUND_CMD) {
                // The frame's timeout was already cancelled when the frame completed, so the
                // command is delivered whatever state the next frame has reached.
                byte[] cmdBytes = msg.getData().getByteArray(EXTRA_BYTEARRAY);
                try {
                    if(mListener != null) {
                        mListener.onParseCmd(mCmdBuffer, cmdBytes);
                    }
                } catch (Exception e) {
                    // A listener exception is printed and swallowed so it does not escape
                    // handleMessage.
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_TIMEOUT) {
                // The event returns the machine to pending first; nothing on that transition
                // clears the buffer, so onTimeout still receives the partial frame.
                mStateMachine.postEventSync(Event.TIMEOUT);
                if(mListener != null) {
                    mListener.onTimeout(mCmdBuffer, mCmdBuffer.getBufferWriter().toBytes());
                }
            }
        }
    }
}
