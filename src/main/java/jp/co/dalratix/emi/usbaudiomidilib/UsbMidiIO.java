/*
 * Forwards MIDI sending and receive-callback registration to native code, which reports messages
 * to the registered IMidiReceiving.
 */
package jp.co.dalratix.emi.usbaudiomidilib;

public class UsbMidiIO {
	public interface IMidiReceiving {
		void onReceiveMidiMessage(byte[] data, long timestamp, int length);
	}

	private UsbMidiIO()
	{
	}

	public static void setMidiReceiveCallback(IMidiReceiving receiving, boolean permit)
	{
		nativeSetMidiReceiveCallback(receiving, permit);
	}
	public static void sendMidiMessage(byte[] data)
	{
		nativeSendMidiMessage(data);
	}


	static native void nativeSetMidiReceiveCallback(IMidiReceiving receiving, boolean start);

	static native void nativeSendMidiMessage(byte[] data);

	/**
	 * Called only from UsbUtil.init.
	 */
	static native void nativeInit();


}
