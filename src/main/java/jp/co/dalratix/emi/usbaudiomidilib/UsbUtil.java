/*
 * Finds a USB device, gets the user's permission for it, opens it, and passes its file descriptor
 * and audio-class endpoint details to native code. init must run first: it sets the vendor filter,
 * the permission PendingIntent and the UsbManager, and runs both native init calls. onStart
 * registers a receiver for permission, attach and detach broadcasts and attaches a device that
 * already has permission. onStop and deinit unregister that receiver and close the connection. The
 * open device and connection live in static fields shared by every method, and an optional
 * IStateChangeCallback hears of each attach and detach.
 */
package jp.co.dalratix.emi.usbaudiomidilib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class UsbUtil {
	private static final String TAG = "UsbUtil";

	/**
	 * Action fired by the permission PendingIntent; usbReceiver matches it to pick out permission
	 * results.
	 */
	private static final String ACTION_USB_PERMISSION = "YAMAHA.USB_PERMISSION";

	/**
	 * Created once in init and reused by every permission request, so each result comes back to
	 * usbReceiver.
	 */
	private static PendingIntent pendingIntent;

	private static UsbManager usbManager;
	/**
	 * The attached device and its open connection; isConnected reports whether usbConnection is
	 * non-null.
	 */
	private static UsbDevice usbDevice;
	private static UsbDeviceConnection usbConnection;

	/**
	 * When true, only devices whose vendor ID equals the constant below are found, asked for
	 * permission or attached.
	 */
	private static boolean allowsYamahaOnly;
	private static final int USB_YAMAHA_VID = 0x0499;

	public interface IStateChangeCallback {
		void onAttachDevice(UsbDevice device);
		void onDetachDevice(UsbDevice device);
	}

	private UsbUtil()
	{
	}

	/**
	 * Must run before any other method here; until then usbManager and pendingIntent are null and
	 * the native init calls have not been made.
	 */
	public static synchronized void init(final Context context, boolean allowsYamahaOnly) {
		Log.d(TAG, "Load");
		UsbUtil.allowsYamahaOnly = allowsYamahaOnly;

		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		UsbMidiIO.nativeInit();
		UsbAudioIO.nativeInit();
	}
	/**
	 * unregisterBroadcastReceiver already detaches, so onDetachDevice can fire twice, the second
	 * time with a null device.
	 */
	public static synchronized void deinit(final Context context)
	{
		unregisterBroadcastReceiver(context);
		detachDevice();
	}

	/**
	 * True from a successful openDevice in attachDevice until detachDevice closes the connection.
	 */
	public static boolean isConnected()
	{
		return (usbConnection != null);
	}
	public static synchronized void onStart(final Context context)
	{
		// Registering also attaches a matching device that is already plugged in and permitted.
		registerBroadcastReceiver(context);
	}

	public static synchronized void onStop(final Context context)
	{
		unregisterBroadcastReceiver(context);
	}
	/**
	 * Returns true only when a permission dialog was requested. It returns false both when no
	 * device matches and when permission is already held. The result arrives later at usbReceiver.
	 */
	public static synchronized boolean requestUsbPermission()
	{
		UsbDevice device = null;
		// With filtering on, only the fixed vendor ID is searched for; otherwise the first device
		// in the manager's list is taken.
		if (allowsYamahaOnly) {
			device = findDevice(USB_YAMAHA_VID);
		} else {
			device = findAnyDevice();
		}
		if (device == null) return false;

		if (usbManager.hasPermission(device)) {
			Log.d(TAG, "USB Permission already exists.");
			return false;
		}
		usbManager.requestPermission(device, pendingIntent);
		return true;
	}

	private static synchronized void registerBroadcastReceiver(final Context context)
	{
		Log.d(TAG, "registerBroadcastReceiver");

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		context.registerReceiver(usbReceiver, filter);

		// attach a device that is already connected and permitted
		UsbDevice device = null;
		if (allowsYamahaOnly) {
			device = findDevice(USB_YAMAHA_VID);
		} else {
			device = findAnyDevice();
		}
		if (device == null) return;
		// Without permission nothing is attached here; the caller must use requestUsbPermission.
		if (usbManager.hasPermission(device)) {
			attachDevice(device);
		}
	}

	private static synchronized void unregisterBroadcastReceiver(final Context context)
	{
		Log.d(TAG, "unregisterBroadcastReceiver");
		// Closes the connection before unregistering, so stopping leaves no open device.
		detachDevice();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed so onStop and deinit can both run.
		try {
			context.unregisterReceiver(usbReceiver);
		}
		catch(IllegalArgumentException e) {
		}
	}

	private static final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "usbReceiver receive.");

			String action = intent.getAction();
			// Intents without EXTRA_DEVICE are ignored for every action.
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device == null) {
				Log.e(TAG, "device is null.");
				return;
			}

			if (ACTION_USB_PERMISSION.equals(action)) {
				// The vendor filter applies to permission results and to attach events.
				if (isVendorIdAvailable(device.getVendorId()) == false) return;

				// A missing grant extra counts as denied.
				boolean permit = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (permit) {
					Log.d(TAG, "permission granted. device: "+device);
					attachDevice(device);
				} else {
					Log.d(TAG, "permission denied. device: "+device);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				if (isVendorIdAvailable(device.getVendorId()) == false) return;
				// An attach event only asks for permission; the device is attached later, when the
				// grant arrives as ACTION_USB_PERMISSION.
				if (usbManager.hasPermission(device) == false) {
					usbManager.requestPermission(device, pendingIntent);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// Drops the current connection only when it belongs to the device in the intent.
				if (device.equals(usbDevice)) detachDevice();
			}
		}
	};
	/**
	 * May stay null; attach and detach then happen without notification.
	 */
	private static IStateChangeCallback stateChangeReceiver;
	public static void setStateChangeCallback(IStateChangeCallback receiver)
	{
		stateChangeReceiver = receiver;
	}

	/**
	 * With filtering off any vendor ID passes; with it on, only an ID equal to USB_YAMAHA_VID
	 * passes.
	 */
	private static boolean isVendorIdAvailable(int vid) {
		if (allowsYamahaOnly == false) return true;
		if (vid == USB_YAMAHA_VID) return true;
		return false;
	}

	private static synchronized UsbDevice findAnyDevice() {
		// Passing -1 makes findDevice's negative check accept the first device it iterates.
		return findDevice(-1);
	}
	private static synchronized void attachDevice(UsbDevice device)
	{
		Log.d(TAG, "attachDevice");
		if (device == null) {
			Log.e(TAG, "The device is null.");
			return;
		}
		// The scan closes any open connection first, so attaching a new device replaces the
		// current one.
		UsbInterfaceAndEndpoint ifAndEp = findInterfaceAndEndpoint(device);
		// Rejected only when none of the four endpoint kinds was found on an audio-class
		// interface.
		if (ifAndEp.isNotAvailable()) {
			Log.e(TAG, "This device is not support Audio Class. device= " + device);
			return;
		}

		// usbDevice is set before opening, so a failed openDevice leaves it set while isConnected
		// is false.
		usbDevice = device;
		usbConnection = usbManager.openDevice(device);
		if (usbConnection == null) {
			Log.e(TAG, "OpenDevice failed.");
			return;
		}

		// attach the device after opened
		nativeAttachUsbDevice(
				usbConnection.getFileDescriptor(),
				ifAndEp.interface_no_iso_in,
				ifAndEp.getAddress(ifAndEp.usb_endpoint_iso_in),
				ifAndEp.getMaxPacketSize(ifAndEp.usb_endpoint_iso_in),
				ifAndEp.interface_no_iso_out,
				ifAndEp.getAddress(ifAndEp.usb_endpoint_iso_out),
				ifAndEp.getMaxPacketSize(ifAndEp.usb_endpoint_iso_out),
				ifAndEp.interface_no_bulk_in,
				ifAndEp.getAddress(ifAndEp.usb_endpoint_bulk_in),
				ifAndEp.getMaxPacketSize(ifAndEp.usb_endpoint_bulk_in),
				ifAndEp.interface_no_bulk_out,
				ifAndEp.getAddress(ifAndEp.usb_endpoint_bulk_out),
				ifAndEp.getMaxPacketSize(ifAndEp.usb_endpoint_bulk_out));
		// Listeners hear of the device only after the native side has received its descriptor.
		if (stateChangeReceiver != null) {
			stateChangeReceiver.onAttachDevice(device);
		}
	}
	private static synchronized void detachDevice()
	{
		Log.d(TAG, "detachDevice");
		// The native detach runs only when a connection was open, and only after it is closed.
		if (usbConnection != null) {
			usbConnection.close();
			Log.d(TAG, "usbConnection.close");
			usbConnection = null;

			// detach the device after closed
			nativeDetachUsbDevice();
		}
		// Fires even when nothing was attached, passing the previous device or null.
		if (stateChangeReceiver != null) {
			stateChangeReceiver.onDetachDevice(usbDevice);
		}
		usbDevice = null;
		Log.d(TAG, "finish");
	}


	/**
	 * Scan result: for each of iso in, iso out, bulk in and bulk out, the interface ID and
	 * endpoint, or -1 and null when absent.
	 */
	private static class UsbInterfaceAndEndpoint {
		int interface_no_iso_in = -1;
		int interface_no_iso_out = -1;
		int interface_no_bulk_in = -1;
		int interface_no_bulk_out = -1;

		UsbEndpoint usb_endpoint_iso_in = null;
		UsbEndpoint usb_endpoint_iso_out = null;
		UsbEndpoint usb_endpoint_bulk_in = null;
		UsbEndpoint usb_endpoint_bulk_out = null;

		UsbInterfaceAndEndpoint() {}

		boolean isNotAvailable() {
			return (interface_no_iso_in < 0 &&
					interface_no_iso_out < 0 &&
					interface_no_bulk_in < 0 &&
					interface_no_bulk_out < 0);
		}
		/**
		 * Absent endpoints are passed on as -1 for both address and packet size.
		 */
		int getAddress(UsbEndpoint ep) {
			return (ep != null) ? ep.getAddress() : -1;
		}
		int getMaxPacketSize(UsbEndpoint ep) {
			return (ep != null) ? ep.getMaxPacketSize() : -1;
		}
	}

	/**
	 * Returns an all-absent result for a null or interface-less device. Otherwise it closes any
	 * current connection and walks every audio-class interface.
	 */
	private static synchronized UsbInterfaceAndEndpoint findInterfaceAndEndpoint(UsbDevice device)
	{
		UsbInterfaceAndEndpoint ifAndEp = new UsbInterfaceAndEndpoint();

		if (device == null) return ifAndEp;

		final int nInterfaceCount = device.getInterfaceCount();
		if (nInterfaceCount == 0) return ifAndEp;

		if (usbConnection != null) detachDevice();

		usbDevice = null;
		usbConnection = null;

		// USB class code 1 is Audio; MIDI streaming interfaces belong to this class, so their bulk
		// endpoints are found here too.
		final int USB_CLASS_AUDIO = 1;
		for (int iIf = 0; iIf < nInterfaceCount; iIf++)
		{
			UsbInterface usbInterface = device.getInterface(iIf);
			final int nEndpointCount = usbInterface.getEndpointCount();

			if (usbInterface.getInterfaceClass() != USB_CLASS_AUDIO) continue;

			// An isochronous match breaks out of this interface, but bulk matches do not. An
			// interface with iso in at index 0 and bulk in at index 1 therefore records only iso
			// in. A later interface overwrites an earlier match of the same kind.
			for (int iEp = 0; iEp < nEndpointCount; iEp++)
			{
				UsbEndpoint endpoint = usbInterface.getEndpoint(iEp);
				if ((endpoint.getDirection() == UsbConstants.USB_DIR_IN) && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_ISOC))
				{
					Log.d(TAG, "iso in");
					printUsbEndpoint(iIf, iEp, endpoint);
					ifAndEp.usb_endpoint_iso_in = endpoint;
					// getId is the interface number from the descriptor, not the loop index iIf.
					ifAndEp.interface_no_iso_in = usbInterface.getId();
					break;
				}
				else
				if ((endpoint.getDirection() == UsbConstants.USB_DIR_OUT) && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_ISOC))
				{
					Log.d(TAG, "iso out");
					printUsbEndpoint(iIf, iEp, endpoint);
					ifAndEp.usb_endpoint_iso_out = endpoint;
					ifAndEp.interface_no_iso_out = usbInterface.getId();
					break;
				}
				else
				if ((endpoint.getDirection() == UsbConstants.USB_DIR_IN) && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK))
				{
					Log.d(TAG, "bulk in");
					printUsbEndpoint(iIf, iEp, endpoint);
					ifAndEp.usb_endpoint_bulk_in = endpoint;
					ifAndEp.interface_no_bulk_in = usbInterface.getId();
				}
				else
				if ((endpoint.getDirection() == UsbConstants.USB_DIR_OUT) && (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK))
				{
					Log.d(TAG, "bulk out");
					printUsbEndpoint(iIf, iEp, endpoint);
					ifAndEp.usb_endpoint_bulk_out = endpoint;
					ifAndEp.interface_no_bulk_out = usbInterface.getId();
				}
			}
		}
		return ifAndEp;
	}

	// a negative targetVendorId matches any device
	private static synchronized UsbDevice findDevice(int targetVendorId) {
		// Returns the first match in HashMap iteration order, so with several matching devices
		// this code does not define which one wins.
		HashMap<String, UsbDevice> devicelist = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceiterator = devicelist.values().iterator();
		UsbDevice device;
		while (deviceiterator.hasNext()) {
			device = deviceiterator.next();
			int vendorID = device.getVendorId();

			Log.d(TAG, device.getDeviceName());
			Log.d(TAG, String.format("VendorID : %04x", vendorID));

			// With targetVendorId -1 the first device matches; with a real ID only an equal vendor
			// ID matches.
			if ((vendorID == targetVendorId) || (targetVendorId < 0)) {
				Log.d(TAG, "device found.");
				return device;
			}
		}
		return null;
	}


	/**
	 * Logs endpoint fields for debugging only.
	 */
	private static void printUsbEndpoint(int iIf, int iEp, UsbEndpoint ep)
	{
		Log.d(TAG, "int[" + iIf + "] Ep[" + iEp + "]");
		Log.d(TAG, "  Address        : " + ep.getAddress());
		Log.d(TAG, "  Attributes     : " + ep.getAttributes());
		Log.d(TAG, "  Direction      : " + ep.getDirection());
		Log.d(TAG, "  EndpointNumber : " + ep.getEndpointNumber());
		Log.d(TAG, "  Interval       : " + ep.getInterval());
		Log.d(TAG, "  MaxPacketSize  : " + ep.getMaxPacketSize());
		Log.d(TAG, "  Type           : " + ep.getType());
	}

	/**
	 * Receives the open file descriptor and, for each endpoint kind, its interface number, address
	 * and max packet size, using -1 for absent kinds. attachDevice ignores the returned int.
	 */
	private static native int nativeAttachUsbDevice(
			int file_descriptor,
			int interface_no_iso_in, int addr_ep_iso_in, int max_packet_size_ep_iso_in,
			int interface_no_iso_out, int addr_ep_iso_out, int max_packet_size_ep_iso_out,
			int interface_no_bulk_in, int addr_ep_bulk_in, int max_packet_size_ep_bulk_in,
			int interface_no_bulk_out, int addr_ep_bulk_out, int max_packet_size_ep_bulk_out);

	private static native int nativeDetachUsbDevice();
}
