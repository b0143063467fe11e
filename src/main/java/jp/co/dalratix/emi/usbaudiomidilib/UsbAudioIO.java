/*
 * Exposes native USB audio streaming as static calls, with no Java state. Callers start a
 * direction, then pull input bytes into their own buffer or stop it. They can also query each
 * direction and the output volume control.
 */
package jp.co.dalratix.emi.usbaudiomidilib;

public class UsbAudioIO {
	private UsbAudioIO()
	{
	}

	public static void startInput()
	{
		nativeStartInput();
	}
	public static void stopInput()
	{
		nativeStopInput();
	}
	/**
	 * Blocks until length bytes of input are due; returns the bytes read, 0 when input is not
	 * started.
	 */
	public static int readInput(byte[] data, int length)
	{
		return nativeReadInput(data, length);
	}
	public static void startOutput()
	{
		nativeStartOutput();
	}
	public static void stopOutput()
	{
		nativeStopOutput();
	}

	public static boolean isInputAvailable()
	{
		return nativeIsInputAvailable();
	}
	public static boolean isOutputAvailable()
	{
		return nativeIsOutputAvailable();
	}

	public static boolean canSetOutputVolume()
	{
		return nativeCanSetOutputVolume();
	}
	public static void setOutputVolume(float volume)
	{
		// Volume requests are silently dropped when the native side reports no volume control, so
		// callers get no error.
		if (canSetOutputVolume()) {
			nativeSetOutputVolume(volume);
		}
	}


	/**
	 * Called only from UsbUtil.init, so UsbUtil must be initialised before any call here.
	 */
	static native void nativeInit();

	static native void nativeStartInput();
	static native void nativeStopInput();
	static native int nativeReadInput(byte[] data, int length);
	static native void nativeStartOutput();
	static native void nativeStopOutput();

	static native boolean nativeIsInputAvailable();
	static native boolean nativeIsOutputAvailable();

	static native boolean nativeCanSetOutputVolume();
	static native void nativeSetOutputVolume(float volume);
}
