/*
 * Builds protocol commands for a device and wraps each in a task run through the inherited
 * CmdManager machinery. Every method creates a KaercherCmd with first argument 0 and a command
 * code, then does one of two things. It either enqueues a listener-based Task at once, or returns
 * an ObservableTask whose id is the command's sequence number, without calling enqueueTask itself.
 * The response parser attached to each task sets the result type: a key/value map, raw bytes, a
 * Timer, a success flag, or nothing. All callers share the one instance from getInstance.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.CmdManager;
import cn.aldevia.common.protocol.ObservableTask;
import cn.aldevia.common.protocol.Task;
import cn.aldevia.kaichi.model.Timer;

import com.legendmohe.rappid.helper.BufferWriter;
import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XDevice;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KaercherCmdManager extends CmdManager {

	private static final String TAG = "KaercherCmdManager";

	/**
	 * LazyHolder is initialised only on the first call, and the JVM's class-initialisation locking
	 * makes that single creation hold even with concurrent callers.
	 */
	public static KaercherCmdManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Protected, so code in this package or a subclass can still create instances besides the
	 * shared one.
	 */
	protected KaercherCmdManager() {
	}

	/**
	 * Sends command code 1 with the caller's attribute list as data; the reply becomes a map from
	 * one-byte attribute code to value bytes, and needReport is true.
	 */
	public ObservableTask<Map<Byte, byte[]>> enqueueGetDeviceAttributeRequest(byte[] addr, byte[] attrList, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 1, addr, attrList);
		LogUtil.d(TAG, "enqueueGetDeviceAttributeRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<Map<Byte, byte[]>>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(true)
				.withTaskListener(null)
				.withResponseParser(new KeyValueDataResponseParser())
				.build();
	}

	/**
	 * Sends command code 2 with empty data and needReport false, enqueues it immediately, and
	 * gives the listener the map built by KeyValueDataResponseParser.
	 */
	public Task enqueueDeviceStatusRequest(byte[] addr, XDevice xDevice, Task.TaskListener<Map<Byte, byte[]>> listener) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 2, addr, new byte[0]);
		LogUtil.d(TAG, "enqueueDeviceStatusRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		Task<Map<Byte, byte[]>> task = new Task<>(this, xDevice, cmd.getSeq(), cmd, false, listener);
		task.setResponseParser(new KeyValueDataResponseParser());
		enqueueTask(task);
		return task;
	}

	/**
	 * Same command and flags as enqueueDeviceStatusRequest, returned as an ObservableTask with no
	 * listener instead of being enqueued here.
	 */
	public ObservableTask<Map<Byte, byte[]>> enqueueDeviceStatusRequestObservable(byte[] addr, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 2, addr, new byte[0]);
		LogUtil.d(TAG, "enqueueDeviceStatusRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<Map<Byte, byte[]>>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(false)
				.withTaskListener(null)
				.withResponseParser(new KeyValueDataResponseParser())
				.build();
	}

	/**
	 * Command code 3 passes the caller's attribute/value bytes through unchanged; the listener
	 * gets true only when the reply's first data byte is 0.
	 */
	public Task enqueueDeviceControlRequest(byte[] addr, byte[] attrAndValues, XDevice xDevice,Task.TaskListener<Boolean> listener){
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 3, addr, attrAndValues);
		LogUtil.d(TAG, "enqueueDeviceStatusRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		Task<Boolean> task = new Task<>(this, xDevice, cmd.getSeq(), cmd, true, listener);
		task.setResponseParser(new SuccessOrFailResponseParser());
		enqueueTask(task);
		return task;
	}

	/**
	 * Command code 48 with the single data byte 0xff; the reply data reaches the listener
	 * unparsed, so the caller must know its layout.
	 */
	public Task enqueueGetTimerListRequest(byte[] addr, XDevice xDevice, Task.TaskListener<byte[]> listener) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 48, addr, new byte[]{(byte) 0xff});
		LogUtil.d(TAG, "enqueueGetTimerListRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		Task<byte[]> task = new Task<>(this, xDevice, cmd.getSeq(), cmd, true, listener);
		task.setResponseParser(new RawDataBytesResponseParser());
		enqueueTask(task);
		return task;
	}

	public ObservableTask<byte[]> enqueueGetTimerListRequestObservable(byte[] addr, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 48, addr, new byte[]{(byte) 0xff});
		LogUtil.d(TAG, "enqueueGetTimerListRequestObservablet: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<byte[]>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(true)
				.withTaskListener(null)
				.withResponseParser(new RawDataBytesResponseParser())
				.build();
	}

	/**
	 * Same code 48 as the list request, but the data byte is the given timer id and the reply is
	 * parsed into a Timer.
	 */
	public ObservableTask<Timer> enqueueGetTimerRequestObservable(byte[] addr, byte timer_id, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 48, addr, new byte[]{timer_id});
		LogUtil.d(TAG, "enqueueGetTimerRequestObservable: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<Timer>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(true)
				.withTaskListener(null)
				.withResponseParser(new TimerResponseParser())
				.build();
	}

	/**
	 * Command code 49 carries timer.toBytes(); the reply comes back as raw bytes, not a success
	 * flag.
	 */
	public ObservableTask<byte[]> enqueueCreateTimerRequest(byte[] addr, Timer timer, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 49, addr, timer.toBytes());
		LogUtil.d(TAG, "enqueueCreateTimerRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<byte[]>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(true)
				.withTaskListener(null)
				.withResponseParser(new RawDataBytesResponseParser())
				.build();
	}

	/**
	 * Command code 50 carries timer.toBytes() and resolves to true only when the reply's first
	 * data byte is 0.
	 */
	public ObservableTask<Boolean> enqueueUpdateTimerRequest(byte[] addr, Timer timer, XDevice xDevice) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 50, addr, timer.toBytes());
		LogUtil.d(TAG, "enqueueUpdateTimerRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		return ObservableTask.<Boolean>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(cmd.getSeq())
				.withCmd(cmd)
				.withNeedReport(true)
				.withTaskListener(null)
				.withResponseParser(new SuccessOrFailResponseParser())
				.build();
	}

	/**
	 * Command code 51 with the timer id as its only data byte, enqueued immediately with a
	 * success-flag listener.
	 */
	public Task enqueueDeleteTimerRequest(byte[] addr, byte timer_id, XDevice xDevice, Task.TaskListener<Boolean> listener) {
		Cmd cmd = new KaercherCmd((byte) 0, (byte) 51, addr, new byte[]{timer_id});
		LogUtil.d(TAG, "enqueueDeleteTimerRequest: " + cmd + " to device:" + xDevice.getMacAddress());

		Task<Boolean> task = new Task<>(this, xDevice, cmd.getSeq(), cmd, true, listener);
		task.setResponseParser(new SuccessOrFailResponseParser());
		enqueueTask(task);
		return task;
	}

	/**
	 * Answers a device's time query with command code 32 and a 9-byte payload: year as a short,
	 * then month, day, hour, minute, second, weekday bit and zone hour as one byte each (2 + 7 =
	 * 9). No parser is set, so the result type is Void.
	 */
	public ObservableTask<Void> enqueueSyncTimeResponse(byte[] address, XDevice xDevice, Calendar calendar) {
		BufferWriter bufferWriter = new BufferWriter(9);
		bufferWriter.writeShort(calendar.get(Calendar.YEAR));
		bufferWriter.writeByte(calendar.get(Calendar.MONTH) + 1);
		bufferWriter.writeByte(calendar.get(Calendar.DAY_OF_MONTH));
		bufferWriter.writeByte(calendar.get(Calendar.HOUR_OF_DAY));
		bufferWriter.writeByte(calendar.get(Calendar.MINUTE));
		bufferWriter.writeByte(calendar.get(Calendar.SECOND));
		// Calendar.MONTH above is zero-based, hence the +1. Here the weekday becomes one bit:
		// SUNDAY (1) gives 0x01, MONDAY (2) gives 0x02, SATURDAY (7) gives 0x40.
		bufferWriter.writeByte(1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1));
		// The raw offset excludes daylight saving and is truncated to whole hours: UTC+8 is
		// 28,800,000 ms and gives 8, UTC+5:30 gives 5, and western zones give negative bytes.
		bufferWriter.writeByte((byte) TimeUnit.HOURS.convert(calendar.getTimeZone().getRawOffset(), TimeUnit.MILLISECONDS));   // byte time zone

		// The target address is decoded from the device's MAC string as hex.
		Cmd timeCmd = new KaercherCmd((byte) 0x00, (byte) 32, ByteUtil.hexToBytes(xDevice.getMacAddress()), bufferWriter.toBytes());

		return ObservableTask.<Void>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(timeCmd.getSeq())
				.withCmd(timeCmd)
				.withNeedReport(false)
				.withTaskListener(null)
				.build();
	}

	/**
	 * Same 9-byte time payload under command code 33, with needReport false and a success-flag
	 * result.
	 */
	public ObservableTask<Boolean> enqueueSyncTimeRequest(byte[] address, XDevice xDevice, Calendar calendar) {
		LogUtil.d(TAG, "enqueueSyncTimeRequest: " + calendar + " to device:" + xDevice.getMacAddress());
		BufferWriter bufferWriter = new BufferWriter(9);
		bufferWriter.writeShort(calendar.get(Calendar.YEAR));
		bufferWriter.writeByte(calendar.get(Calendar.MONTH) + 1);
		bufferWriter.writeByte(calendar.get(Calendar.DAY_OF_MONTH));
		bufferWriter.writeByte(calendar.get(Calendar.HOUR_OF_DAY));
		bufferWriter.writeByte(calendar.get(Calendar.MINUTE));
		bufferWriter.writeByte(calendar.get(Calendar.SECOND));
		bufferWriter.writeByte(1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1));
		bufferWriter.writeByte((byte) TimeUnit.HOURS.convert(calendar.getTimeZone().getRawOffset(), TimeUnit.MILLISECONDS));   // byte time zone

		Cmd timeCmd = new KaercherCmd((byte) 0, (byte) 33, ByteUtil.hexToBytes(xDevice.getMacAddress()), bufferWriter.toBytes());

		return ObservableTask.<Boolean>newBuilder()
				.withCmdManager(this)
				.withXDevice(xDevice)
				.withId(timeCmd.getSeq())
				.withCmd(timeCmd)
				.withNeedReport(false)
				.withTaskListener(null)
				.withResponseParser(new SuccessOrFailResponseParser())
				.build();
	}

	private static class LazyHolder {
		private static final KaercherCmdManager INSTANCE = new KaercherCmdManager();
	}
}
