/*
 * Runs Bluetooth LE scans through utils.ble, ends them with delayed handler tasks, and logs the
 * devices reported while a scan runs into per-address entries. requestScan and requestConnectScan
 * write status and mode to the shared scan manager: status 1 on start, mode 1 for a normal scan
 * and mode 2 for a connect scan. Each start posts a stop task after scanTimeout or connectTimeout.
 * registerReceiver must be called before found devices reach recordDevice and the listener.
 * getFoundToys later returns the entries in first-seen order.
 */
package com.allania.btservice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.allania.btservice.device.UuidDevice;
import com.allania.lvs.connect.bean.LogsFoundToy;
import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.LogLog;
import com.allania.lvs.connect.util.WearUtils;
import com.xtremeprog.sdk.ble.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DxBtScan {
	public DxBtUtils utils;
	public BtScaningListener listener;

	/**
	 * Milliseconds passed to postDelayed. It is read only when requestScan(true) posts its stop
	 * task, so a change affects later scans only.
	 */
	public long scanTimeout = 10000;
	/**
	 * Length of the connect-scan window in milliseconds.
	 */
	public long connectTimeout = 2000;

	/**
	 * Set only by requestScan(true), never by requestConnectScan. Devices seen in a connect scan
	 * therefore get ft measured from the last normal scan start, or from 0 if none has run.
	 */
	public long scanStartTime = 0;
	/**
	 * Keeps first-seen order, which the HashMap does not. recordDevice appends an address only
	 * when the map lacks it, so each address appears once.
	 */
	public List<String> foundAddresses = new ArrayList<>();
	public Map<String, LogsFoundToy> foundToys = new HashMap<>();

	public DxBtScan(DxBtUtils utils) {
		this.utils = utils;
	}

	public void setListener(BtScaningListener myListener) {
		listener = myListener;
	}

	public void setScanTimeout(long timeout) {
		scanTimeout = timeout;
	}

	/**
	 * Clears both collections together so the order list and the map stay in step.
	 */
	public void clear() {
		foundAddresses.clear();
		foundToys.clear();
	}

	/**
	 * Returns null for an unknown address and creates no entry.
	 */
	public LogsFoundToy updateConnectTime(String mac) {
		LogsFoundToy foundToy = foundToys.get(mac);
		if (foundToy != null) {
			foundToy.setRquestConnectTime(DateUtils.now().getTime());
		}
		return foundToy;
	}

	public LogsFoundToy updateDt(String mac, String dt) {
		LogsFoundToy foundToy = foundToys.get(mac);
		if (foundToy != null) {
			foundToy.setDt(dt);
		}
		return foundToy;
	}

	/**
	 * Sets st to the milliseconds from the entry's recorded scan start to now. Does nothing for an
	 * address that was never recorded, or whose start time getFoundToys cleared.
	 */
	public void updateScanDuration(String mac) {
		if (foundToys.get(mac) != null && foundToys.get(mac).getStartScanTime() != null) {
			LogsFoundToy foundToy = foundToys.get(mac);
			foundToy.setSt(DateUtils.now().getTime() - foundToy.getStartScanTime());
		}
	}

	/**
	 * Changes the stored entries in place. A MAC such as "aa:bb:cc:dd:ee:ff" becomes
	 * "AABBCCDDEEFF", and the start and connect times are nulled. Map keys keep the original form,
	 * so lookups by the colon address still work.
	 */
	public List<LogsFoundToy> getFoundToys() {
		List<LogsFoundToy> foundToies = new ArrayList<>();
		for (String mac : this.foundAddresses) {
			if (this.foundToys.get(mac) != null) {
				LogsFoundToy logsFoundToy = this.foundToys.get(mac);
				logsFoundToy.setMac(logsFoundToy.getMac().replace(":", "").toUpperCase());
				logsFoundToy.setStartScanTime(null);
				logsFoundToy.setRquestConnectTime(null);
				foundToies.add(logsFoundToy);
			}
		}
		return foundToies;
	}

	public void requestScan(boolean enable) {
		// Without a ble object, no status changes and no timer is posted.
		if (utils.ble == null) {
			return;
		}

		if (enable) {
			// Acts only if a mode 1 scan is still running. After requestScan(false) sets mode 0,
			// or a connect scan sets mode 2, this task does nothing. Status 2 marks a scan stopped
			// by the timeout.
			Runnable stopScanTask = new Runnable() {
				@Override
				public void run() {
					Log.d(DxBtUtils.TAG + "12", "sssssssss timeout.request.stopScan!  "
							+ WearUtils.instance.getScanManager().getScanStatus() + "  "
							+ WearUtils.instance.getScanManager().getScanMode());
					if (WearUtils.instance.getScanManager().isScanning()
							&& WearUtils.instance.getScanManager().getScanMode() == 1) {
						WearUtils.instance.getScanManager().setScanStatus(2);
						if (utils.ble != null) {
							if (utils.debug) {
								Log.d(DxBtUtils.TAG + "12", "timeout.request.stopScan!");
							}
							utils.ble.stopScan();
						}
						if (listener != null) {
							if (utils.debug) {
								Log.d(DxBtUtils.TAG + "12", "timeout.finishScaning!");
							}
							listener.onScanFinished();
						}
					}
				}
			};
			// The task runs on the handler's thread scanTimeout milliseconds later.
			utils.handler.postDelayed(stopScanTask, scanTimeout);

			WearUtils.instance.getScanManager().setScanStatus(1);
			WearUtils.instance.getScanManager().setScanMode(1);
			if (utils.ble != null) {
				if (utils.debug) {
					Log.d(DxBtUtils.TAG + "12", "request.startScan!");
				}
				// Taken just before startScan, so each device's ft counts from this moment.
				scanStartTime = DateUtils.now().getTime();
				utils.ble.startScan();
			}
		} else {
			WearUtils.instance.getScanManager().setScanStatus(0);
			WearUtils.instance.getScanManager().setScanMode(0);
			if (utils.ble != null) {
				if (utils.debug) {
					Log.d(DxBtUtils.TAG + "12", "request.stopScan & resetBleParams!  "
							+ WearUtils.instance.getScanManager().getScanStatus() + "  "
							+ WearUtils.instance.getScanManager().getScanMode());
				}
				utils.ble.stopScan();
				// resetBleParams runs on its own thread so the caller is not blocked. It starts
				// only after stopScan has been issued.
				new Thread(new Runnable() {
					@Override
					public void run() {
						utils.ble.resetBleParams();
					}
				}).start();
			}
		}
	}

	public void requestConnectScan(boolean enable) {
		// Logs whether the call runs on the main thread.
		Log.e("scanDeviceLooper", "scanConnectDevice: " + (Looper.getMainLooper() == Looper.myLooper()));
		if (utils.ble == null) {
			return;
		}
		if (enable) {
			Runnable stopScanTask = new Runnable() {
				@Override
				public void run() {
					LogLog.log("connectScan",
							"scanConnectDevice 到时扫描状态 1 2 到时间停止: "
									+ WearUtils.instance.getScanManager().getScanStatus() + "   "
									+ WearUtils.instance.getScanManager().getScanMode());
					// Status 2 means the connect scan was stopped by requestConnectScan(false). In
					// that case the timeout skips the stop and onConnectFinished.
					if (WearUtils.instance.getScanManager().getScanStatus() != 2) {
						if (WearUtils.instance.getScanManager().isConnectScanning()) {
							if (utils.ble != null) {
								if (utils.debug) {
									Log.i(DxBtUtils.TAG, "timeout.request.androidQ.connect.stopScan!");
								}
								utils.ble.stopScan();
							}
							// A connect-scan timeout resets status and mode to 0, whereas the
							// normal-scan timeout leaves status 2.
							WearUtils.instance.getScanManager().setScanStatus(0);
							WearUtils.instance.getScanManager().setScanMode(0);
							if (listener != null) {
								if (utils.debug) {
									Log.i(DxBtUtils.TAG, "timeout.finishConnectcaning!");
								}
								listener.onConnectFinished();
							}
						}
					}
				}
			};
			utils.handler.postDelayed(stopScanTask, connectTimeout);

			WearUtils.instance.getScanManager().setScanStatus(1);
			WearUtils.instance.getScanManager().setScanMode(2);
			if (utils.ble != null) {
				if (utils.debug) {
					Log.i(DxBtUtils.TAG, "request.androidQ.connect.startScan!");
				}
				LogLog.log("connectScan", "reconnectAndQueryBatter 开始扫描: " + DateUtils.now().getTime());
				utils.ble.startScan();
			}
		} else {
			// Acts only while scanning. Setting status 2 lets the pending timeout task see the
			// early stop and skip its callback.
			if (WearUtils.instance.getScanManager().isScanning()) {
				WearUtils.instance.getScanManager().setScanStatus(2);
				WearUtils.instance.getScanManager().setScanMode(2);
				if (utils.ble != null) {
					if (utils.debug) {
						Log.i(DxBtUtils.TAG, "request.androidQ.connect.stopScan & resetBleParams!");
					}
					LogLog.log("connectScan", "requestConnectActionAndroidQ 主动停止扫描...: ");
					utils.ble.stopScan();
					new Thread(new Runnable() {
						@Override
						public void run() {
							utils.ble.resetBleParams();
						}
					}).start();
				}
			}
		}
	}

	public void registerReceiver() {
		// From API 33, registration takes a flags argument. RECEIVER_NOT_EXPORTED stops other apps
		// from sending these broadcasts to the receiver.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			this.utils.context.registerReceiver(this.receiver, BleService.getIntentScanFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.utils.context.registerReceiver(this.receiver, BleService.getIntentScanFilter());
		}
	}

	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.allania.lvs.connect.not_supported".equals(action)) {
				if (utils.debug) {
					Log.i(DxBtUtils.TAG, "ble not support");
				}
				if (listener != null) {
					listener.onBleNotSupported();
				}
			} else if ("com.allania.lvs.connect.device_found".equals(action)) {
				// Devices are dropped unless the scan manager reports scanning enabled. They are
				// recorded before filterDevice runs, so the log also holds devices the listener
				// rejects.
				if (WearUtils.instance.getScanManager().isScanEnabled()) {
					Bundle bundle = intent.getExtras();
					BluetoothDevice device = (BluetoothDevice) bundle.getParcelable("DEVICE");
					// Falls back to -1 when the extra is missing.
					int rssi = bundle.getInt("RSSI", -1);
					byte[] record = bundle.getByteArray("SCAN_RECORD");
					recordDevice(device, rssi, record);
					if (listener != null && listener.filterDevice(device, record)) {
						listener.onDeviceFound(device, rssi, record);
					}
				}
			} else if ("com.allania.lvs.connect.no_bt_adapter".equals(action)) {
				if (utils.debug) {
					Log.i(DxBtUtils.TAG, "No bluetooth adapter!");
				}
				if (listener != null) {
					listener.onNoBtAdapter();
				}
			}
		}
	};

	private void recordDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// For example, a scan started at 1000 and a device seen at 3500 gives ft 2500.
		long onConnectedCanningTime = DateUtils.now().getTime() - scanStartTime;
		String mac = device.getAddress();
		String deviceName = device.getName();
		String dt = null;
		// A non-empty name from the scan record replaces the adapter name. dt comes only from the
		// record and stays null when the record yields no device.
		UuidDevice.Device uuidDevice = UuidDevice.fromScanRecord(device.getAddress(), scanRecord);
		if (uuidDevice != null) {
			if (!WearUtils.isEmpty(uuidDevice.getName())) {
				deviceName = uuidDevice.getName();
			}
			dt = uuidDevice.getDt();
		}

		if (foundToys.get(mac) != null) {
			LogsFoundToy foundToy = foundToys.get(mac);
			// Only refresh signal data for toys that are not already known
			if (WearUtils.instance.getScanManager().getToy(mac) == null) {
				foundToy.setRssi(rssi);
				foundToy.setFt(onConnectedCanningTime);
			}
			// The start time is set again for every report, so updateScanDuration works even after
			// getFoundToys nulled it. Name and dt of an existing entry are never updated.
			foundToy.setStartScanTime(scanStartTime);
		} else {
			LogsFoundToy foundToy = new LogsFoundToy();
			foundToy.setName(deviceName);
			foundToy.setMac(mac);
			foundToy.setRssi(rssi);
			foundToy.setDt(dt);
			foundToy.setFt(onConnectedCanningTime);
			foundToy.setStartScanTime(scanStartTime);
			// The address is appended only here, on first sight, which keeps the order list free
			// of duplicates.
			foundAddresses.add(mac);
			foundToys.put(mac, foundToy);
		}
	}

	/**
	 * filterDevice decides whether onDeviceFound fires for a recorded device. onScanFinished comes
	 * from the normal-scan timeout and onConnectFinished from the connect-scan timeout.
	 */
	public interface BtScaningListener {
		boolean filterDevice(BluetoothDevice device, byte[] scanRecord);

		void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

		void onScanFinished();

		void onConnectFinished();

		void onBleNotSupported();

		void onNoBtAdapter();
	}
}
