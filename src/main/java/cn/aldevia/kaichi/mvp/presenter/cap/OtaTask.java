/*
 * Updates one device's firmware over BLE in three stages: a start command with the target version
 * and total size, the file's data chunk by chunk, and an end command carrying the file's CRC32.
 * divideFile reads the whole file into memory before anything is sent. Each stage is moved forward
 * by an EventBus response handled on the main thread, and each response cancels that stage's
 * pending timeout. A Handler on the main looper resends the current stage when its timeout fires,
 * until RETRY_COUNT_LIMIT is passed. start must run first because it creates the handler and the
 * chunk list that every other method uses.
 */
package cn.aldevia.kaichi.mvp.presenter.cap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.aldevia.api.service.XLinkFirmwareService;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.eventbus.EndUpdateFirmwareResponse;
import cn.aldevia.kaichi.eventbus.StartUpdateFirmwareResponse;
import cn.aldevia.kaichi.eventbus.UpdateFirmwareResponse;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.util.ConversionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class OtaTask {
    private CapDevice mDevice;
    private File mFirmware;
    private XLinkFirmwareService.FirmwareUpdateResponse mFirmwareVersion;
    /**
     * Number of file bytes read into each chunk; start replaces it only with a positive
     * segmentLen.
     */
    private int mSegmentLen = 128;
    /**
     * Each encoded chunk packet is cut into writes of this many bytes before being sent over BLE.
     */
    private int mSecSegmentLen = 20;
    private List<byte[]> mSegmentData;
    /**
     * Index of the chunk being sent, which is also the packet index given to the encoder.
     */
    private int mPos;
    /**
     * Total file size in bytes, summed by divideFile and sent in the start command.
     */
    private int mSize;
    private long mFileCrc32;
    /**
     * Shared by all three stages: set to 0 when a stage is first sent or the next chunk begins,
     * and incremented on every timeout resend.
     */
    private int mRetryCount;
    private OtaManager.OnOtaResultListener mListener;
    private Handler mHandler;
    /**
     * Milliseconds to wait for a response before the handler resends; start replaces it only with
     * a positive timeout.
     */
    private int mTimeout = 5000;
    private final int RETRY_COUNT_LIMIT = 3;
    private final int MSG_START_CMD_TIMEOUT = 2;
    private final int MSG_UPDATE_TIMEOUT = 1;
    private final int MSG_END_CMD_TIMEOUT = 3;


    void start(Context context, CapDevice device, XLinkFirmwareService.FirmwareUpdateResponse version, String file, int segmentLen, int timeout, OtaManager.OnOtaResultListener listener) {
        mDevice = device;
        mFirmwareVersion = version;
        if (segmentLen > 0) {
            mSegmentLen = segmentLen;
        }
        if (timeout > 0) {
            mTimeout = timeout;
        }
        mListener = listener;
        mFirmware = new File(file);
        if (!mFirmware.exists()) {
            if (mListener != null) mListener.onFileError();
            stop();
            return;
        }
        // Timeouts run on the main looper, the same thread as the MAIN-mode subscribers, so the
        // shared fields are only touched from one thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_TIMEOUT:
                        mHandler.removeMessages(MSG_UPDATE_TIMEOUT);
                        sendSegmentData(false);
                        break;
                    case MSG_START_CMD_TIMEOUT:
                        mHandler.removeMessages(MSG_START_CMD_TIMEOUT);
                        sendStartUpdateCmd(true);
                        break;
                    case MSG_END_CMD_TIMEOUT:
                        mHandler.removeMessages(MSG_END_CMD_TIMEOUT);
                        sendEndUpdateCmd(true);
                        break;
                }
            }
        };
        // Must run before the start command is sent, because that command reads mSize.
        divideFile();
        EventBus.getDefault().register(this);
        // The first start command is posted 500 ms later through the handler, so stop can still
        // cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendStartUpdateCmd(false);
            }
        }, 500);
    }

    /**
     * 发送开始升级命令
     *
     * @param needCheckRetryCount 是否需要检查次数限制
     */
    private void sendStartUpdateCmd(boolean needCheckRetryCount) {
        // True only for resends from the timeout handler; a first send resets the shared counter
        // instead.
        if (needCheckRetryCount) {
            mRetryCount++;
            if (mRetryCount > RETRY_COUNT_LIMIT) {
                if (mListener != null) mListener.onDeviceNoResponse();
                stop();
                return;
            }
        } else {
            mRetryCount = 0;
        }
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(mDevice.getXDevice().getMacAddress()),
                BluetoothPackEncoder.getInstance().startUpdateFirmware(mFirmwareVersion.targetVersion, mSize));
        // startUpdateResponse removes this message when the device replies.
        mHandler.sendEmptyMessageDelayed(MSG_START_CMD_TIMEOUT, mTimeout);
    }

    /**
     * 开始升级返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startUpdateResponse(StartUpdateFirmwareResponse event) {
        boolean result = event.isCanUpdate();
        mHandler.removeMessages(MSG_START_CMD_TIMEOUT);
        if (!result) {
            stop();
            if (mListener != null) mListener.onDeviceReject();
        } else {
            // Chunk transfer always restarts from chunk 0 once the device accepts the start
            // command.
            mPos = 0;
            sendSegmentData(false);
        }
    }

    private void divideFile() {
        mSegmentData = new ArrayList<>();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFirmware);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onFileError();
                stop();
                return;
            }
        }
        if (fis == null) {
            if (mListener != null) mListener.onFileError();
            stop();
        } else {
            // Each list entry holds exactly the bytes one read returned, so a 300-byte file with
            // 128-byte reads normally gives chunks of 128, 128 and 44.
            byte[] buffer = new byte[mSegmentLen];
            int len;
            CRC32 crc32 = new CRC32();
            mSize = 0;
            try {
                while ((len = fis.read(buffer)) != -1) {
                    crc32.update(buffer, 0, len);
                    // The chunk is copied because the next read overwrites the shared buffer.
                    byte[] writeBuffer = new byte[len];
                    for (int i = 0; i < len; i++) {
                        writeBuffer[i] = buffer[i];
                    }
                    mSegmentData.add(writeBuffer);
                    mSize += len;
                }

                for (int i = 0; i < mSegmentData.size(); i++) {

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onFileError();
                    stop();
                }
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The CRC covers the whole file in read order and is sent later by sendEndUpdateCmd.
            mFileCrc32 = crc32.getValue();
        }
    }

    /**
     * With true, the method moves to the next chunk and starts a fresh retry count; with false, it
     * resends the current chunk and counts one retry.
     */
    private void sendSegmentData(boolean nextSegment) {
        if (nextSegment) {
            mPos++;
            mRetryCount = 0;
        } else {
            mRetryCount++;
            if (mRetryCount > RETRY_COUNT_LIMIT) {
                if (mListener != null) mListener.onDeviceNoResponse();
                stop();
                return;
            }
        }
        byte[] data = BluetoothPackEncoder.getInstance().firmwareData(mPos, mSegmentData.get(mPos)).array();
        List<byte[]> segmentDataList = new ArrayList<>();

        // For example, a 70-byte encoded packet gives three full 20-byte pieces plus one 10-byte
        // remainder piece, so four writes in all.
        int segmentDataListSize = data.length / mSecSegmentLen;
        int segmentDataExtraLen = data.length % mSecSegmentLen;

        for (int i = 0; i < segmentDataListSize; i++) {
            byte[] segmentData = new byte[mSecSegmentLen];
            System.arraycopy(data, mSecSegmentLen * i, segmentData, 0, mSecSegmentLen);
            segmentDataList.add(segmentData);
        }

        byte[] segmentData = new byte[segmentDataExtraLen];
        System.arraycopy(data, mSecSegmentLen * segmentDataListSize, segmentData, 0, segmentDataExtraLen);
        segmentDataList.add(segmentData);
        for (int i = 0; i < segmentDataList.size(); i++) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(mDevice.getXDevice().getMacAddress()), segmentDataList.get(i));
            // One timeout is queued for each piece written, and the single removeMessages call in
            // updateResponse clears them all.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMEOUT, mTimeout);
        }

    }


    /**
     * 升级命令返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateResponse(UpdateFirmwareResponse event) {
        mHandler.removeMessages(MSG_UPDATE_TIMEOUT);
        boolean goOnUpdate = event.isCanGoOnUpdate();
        if (goOnUpdate) {
            // mPos is at the last index, so the device has acknowledged the final chunk.
            if (mPos >= mSegmentData.size() - 1) {
                //已经是最后一个分包，发送结束升级命令
                if (mListener != null) mListener.onProgressUpdate(100);
                sendEndUpdateCmd(false);
            } else {
                if (mListener != null) {
                    // Progress counts chunks before the acknowledged one. For example, an
                    // acknowledgement of chunk 2 out of 10 reports 20, and only the final chunk
                    // reports 100.
                    mListener.onProgressUpdate((int) (((double) mPos / mSegmentData.size()) * 100));
                }
                sendSegmentData(true);
            }
        } else {
            if (mListener != null) mListener.onDeviceInterrupt();
            stop();
        }
    }

    private void sendEndUpdateCmd(boolean needCheckRetryCount) {
        if (needCheckRetryCount) {
            mRetryCount++;
            if (mRetryCount > RETRY_COUNT_LIMIT) {
                if (mListener != null) mListener.onDeviceNoResponse();
                stop();
                return;
            }
        } else {
            mRetryCount = 0;
        }
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(mDevice.getXDevice().getMacAddress()),
                BluetoothPackEncoder.getInstance().endUpdateFirmware((int) mFileCrc32));
        // On this timeout the handler resends the end command until the retry limit is reached,
        // then reports the device as not responding.
        mHandler.sendEmptyMessageDelayed(MSG_END_CMD_TIMEOUT, mTimeout);

    }


    /**
     * 结束升级命令返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endUpdateResponse(EndUpdateFirmwareResponse event) {
        mHandler.removeMessages(MSG_END_CMD_TIMEOUT);
        boolean success = event.isSuccess();
        if (success) {
            if (mListener != null) {
                // The success callback and stop run 500 ms later through the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onOtaSuccess();
                        stop();
                    }
                }, 500);
            }
        } else {
            if (mListener != null) mListener.onOtaFailed();
            stop();
        }
    }

    void stop() {
        EventBus.getDefault().unregister(this);
        // Clears every pending timeout and posted runnable, so no resend or delayed start command
        // fires after stopping.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

}
