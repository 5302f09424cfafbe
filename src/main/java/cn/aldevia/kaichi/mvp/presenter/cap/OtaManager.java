/*
 * Runs an over-the-air firmware update for one CapDevice in stages that the caller drives in
 * order. start registers for events and sets up the downloader. queryDeviceFirmware asks the
 * device over BLE for its version, and the reply is forwarded to the OnDeviceFirmwareResponse
 * listener. getLatestFirmVersion then sends that version to the cloud firmware service, and the
 * stored response lets startUpdate download the image, check its MD5 and hand it to an OtaTask.
 * Results go to OnOtaResultListener, and stop pauses downloads, stops flashing and unregisters.
 */
package cn.aldevia.kaichi.mvp.presenter.cap;

import android.content.Context;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkFirmwareService;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.eventbus.BLEDeviceFirmwareVersion;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.util.CheckUtils;
import cn.aldevia.kaichi.util.ConversionUtil;

import com.legendmohe.rappid.util.RxUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 光氢机器ota管理
 */

public class OtaManager {

    //每包分包长度
    private final int SEGMENT_LEN = 128;

    //超时控制
    private final int TIMEOUT = 5000;

    /**
     * Set by start. Every BLE and cloud call reads its XDevice, so start must come before them.
     */
    private CapDevice mDevice;
    /**
     * Cloud response from getLatestFirmVersion. startUpdate reads its URL and MD5 and passes it to
     * OtaTask, so it must be set before startUpdate runs.
     */
    private XLinkFirmwareService.FirmwareUpdateResponse mFirmwareVersion;
    private OnDeviceFirmwareResponse mDeviceFirmwareResponseListener;
    private BaseDownloadTask mDownloadTask;
    private OnOtaResultListener mListener;
    /**
     * At most one OtaTask is kept: a new one stops and replaces the previous one.
     */
    private OtaTask mOtaTask;

    public OtaManager() {
    }


    //初始化
    public void start(CapDevice mCapDevice) {
        // greenrobot EventBus throws if the same object registers twice, so start must not be
        // called again before stop.
        EventBus.getDefault().register(this);

        mDevice = mCapDevice;
        initFileDownloader(KaichiApplication.getAppContext());
    }

    private void initFileDownloader(Context context) {
        FileDownloader.setup(context);
    }

    //查询设备固件
    public void queryDeviceFirmware() {
        // Only sends the query. The version comes back later through capFirmwareVersionResponse.
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(mDevice.getXDevice().getMacAddress()), BluetoothPackEncoder.getInstance().queryFirmwareVersion());
    }

    //向云端查询最新固件版本
    public void getLatestFirmVersion(int deviceFirmVersion) {
        // Built from the device's current version and product id, with identify and type set to
        // fixed strings.
        XLinkFirmwareService.FirmwareUpdateRequest firmwareUpdateRequest = new XLinkFirmwareService.FirmwareUpdateRequest();
        firmwareUpdateRequest.currentVersion = deviceFirmVersion;
        firmwareUpdateRequest.identify = "666";
        firmwareUpdateRequest.productId = mDevice.getXDevice().getProductId();
        firmwareUpdateRequest.type = "2";

        XLinkApiManager.getInstance().getFirmwareService().
                getFirmUpdateVersion(mDevice.getXDevice().getDeviceId(), firmwareUpdateRequest).
                compose(RxUtil.<XLinkFirmwareService.FirmwareUpdateResponse>applySchedulers()).
                subscribe(new XLinkApiSubscriber<XLinkFirmwareService.FirmwareUpdateResponse>() {
                    @Override
                    protected void onIOError(IOException e) {
                        // Network failures and API errors reach the listener only if one is set.
                        if (mListener!=null)
                            mListener.onRequestFirmwareFailed(e.toString());
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        if (mListener!=null) {
                            // API error code 4041013 is reported as noUpdateTask instead of as a
                            // failure.
                            if (error.code==4041013) {
                                mListener.noUpdateTask();
                            }
                            else
                                mListener.onRequestFirmwareFailed(error.toString());
                        }
                    }

                    @Override
                    public void onNext(XLinkFirmwareService.FirmwareUpdateResponse response) {
                        try {
                            // A null response is ignored without any callback. Exceptions thrown
                            // by the listener are caught and printed.
                            if (null != response) {
                                mFirmwareVersion = response;
                                if (mListener != null)
                                    mListener.onGetLatestFirmware(mFirmwareVersion.targetVersion);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //开始更新
    public void startUpdate(final Context context) {
        // A fixed file in the external cache directory, reused by every update.
        final String path = KaichiApplication.getAppContext().getExternalCacheDir() + "/cap_firmware";
        File file = new File(path);
        // Any earlier file at this path is deleted before the new download writes there.
        if (file.exists()) {
            file.delete();
        }
        // Needs mFirmwareVersion from a successful getLatestFirmVersion; when it is null this line
        // throws.
        mDownloadTask = FileDownloader.getImpl().create(mFirmwareVersion.targetVersionUrl).setPath(path).setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The downloaded file's MD5 is compared case-insensitively with the cloud value. A
                // mismatch, or any exception while hashing or starting the task, ends in
                // onFileError.
                try {

                    //拿到文件后先校验md5
                    if (CheckUtils.getMD5(path).equalsIgnoreCase(mFirmwareVersion.targetVersionMd5)) {

                        mDownloadTask.pause();
                        FileDownloader.getImpl().pauseAll();
                        //开始更新
                        if (mOtaTask != null) {
                            mOtaTask.stop();
                        }
                        // onStartUpdate fires before the new task starts, which receives segment
                        // length 128 and timeout 5000 along with the file path and listener.
                        mOtaTask = new OtaTask();
                        if (mListener != null) {
                            mListener.onStartUpdate();
                        }
                        mOtaTask.start(context, mDevice, mFirmwareVersion, path, SEGMENT_LEN, TIMEOUT, mListener);

                    } else {
                        //下载的固件错误
                        if (mListener != null) {
                            mListener.onFileError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onFileError();
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Download errors report onDownloadFirmwareFailed. The pending, progress, paused
                // and warn callbacks do nothing, so the listener gets no download progress from
                // here.
                if (mListener!=null) {
                    mListener.onDownloadFirmwareFailed();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        mDownloadTask.start();
    }


    //设备返回的固件版本数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void capFirmwareVersionResponse(BLEDeviceFirmwareVersion event) {
        // Replies for other devices are ignored, with the MAC compared ignoring case. Needs
        // mDevice to have been set by start.
        if (!mDevice.getXDevice().getMacAddress().equalsIgnoreCase(event.getMac()))
            return;
        if (mDeviceFirmwareResponseListener != null) {
            mDeviceFirmwareResponseListener.onDeviceResponse(event.getVersion());
        }
    }

    /**
     * 以下是回调事件
     * 设备上报版本(查询版本接口) --> onDeviceResponse
     * 设备无响应 --> onDeviceNoResponse
     * 获取最新固件版本 --> onGetLatestFirmware
     * 请求固件文件失败 --> onDownloadFirmwareFailed
     * 请求固件配置文件失败 --> onRequestFirmwareFailed
     * 文件校验不通过 --> onFileError
     * 请求升级 --> onStartUpdate
     * 进度更新 --> onProgressUpdate
     * 设备拒绝更新 --> onDeviceReject
     * 设备中断更新 --> onDeviceInterrupt
     * 设备更新结束，结果 --> onOtaSuccess / onOtaFailed
     */

    public interface OnDeviceFirmwareResponse {
        void onDeviceResponse(int version);
    }

    /**
     * This class itself calls onGetLatestFirmware, noUpdateTask, onRequestFirmwareFailed,
     * onDownloadFirmwareFailed, onFileError and onStartUpdate. The same listener is also passed to
     * OtaTask.
     */
    public interface OnOtaResultListener {

        void onDeviceInterrupt();       //设备中断更新

        void onOtaSuccess();     //设备更新结束，结果

        void onOtaFailed();

        void onFileError();         //文件校验不通过     --> onFileError

        void onStartUpdate();      //请求升级 --> onStartUpdate

        void onDeviceReject();         //设备拒绝更新 --> onDeviceReject

        void onProgressUpdate(int progress);       //升级进度变化 --> onProgressUpdate

        void onGetLatestFirmware(int version);     //获取最新固件版本 --> onGetLatestFirmware

        void onRequestFirmwareFailed(String msg);       //请求固件配置文件失败

        void onDownloadFirmwareFailed();    //请求固件文件失败

        void onDeviceNoResponse();   //设备无响应错误
        void noUpdateTask(); //没有可升级的任务

    }

    /**
     * Pauses every FileDownloader task, not only this manager's, and clears their stored data
     * before stopping the OtaTask and unregistering from EventBus.
     */
    public void stop(){
        if (mDownloadTask!= null)
            mDownloadTask.pause();
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
        if (mOtaTask != null)
            mOtaTask.stop();
        EventBus.getDefault().unregister(this);
    }

    public void setDeviceFirmwareResponseListener(OnDeviceFirmwareResponse deviceFirmwareResponseListener) {
        this.mDeviceFirmwareResponseListener = deviceFirmwareResponseListener;
    }

    /**
     * May be set at any time. While it is unset, callbacks are silently dropped.
     */
    public void setListener(OnOtaResultListener mOtaResultListener) {
        this.mListener = mOtaResultListener;
    }

}
