/*
 * Forwards USB MIDI events to MIDISysExIO: SysEx messages are passed on and logged as hex,
 * attaching a device sends identity and compatible requests, and detaching reports removal. Most
 * of this work is moved onto the main dispatcher, whatever thread the USB library calls from.
 */
package jp.co.dalratix.emi.rec_n_share.MidiDriver

import android.hardware.usb.UsbDevice
import java.util.Formatter
import jp.co.dalratix.emi.usbaudiomidilib.UsbMidiIO
import jp.co.dalratix.emi.usbaudiomidilib.UsbUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class MidiReceiver : UsbMidiIO.IMidiReceiving, UsbUtil.IStateChangeCallback {
    override fun onReceiveMidiMessage(message: ByteArray, timeStamp: Long, port: Int) {

        CoroutineScope(Dispatchers.Main).launch {
            // Only SysEx messages (status byte 0xF0) are handled
            if (message[0]== 0xf0.toByte()) {
                MIDISysExIO.onSysExReceived((message))
                Timber.tag("LoopbackDetection").d(convertByteToHex((message)))
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, so bytes F0 7E give "f0 7e " with a
     * trailing space.
     */
    private fun convertByteToHex(byteData: ByteArray): String {
        val formatter = Formatter()
        for (byte in byteData) {
            formatter.format("%02x ", byte)
        }
        val result = formatter.toString()
        formatter.close()
        return result
    }

    override fun onAttachDevice(device: UsbDevice?) {
        val s = "Device Added. [" + (device?.productName) + "]"
        GlobalScope.launch(Dispatchers.Main) {
            MIDISysExIO.sendIdentityRequest()
        }
        // Runs on the caller's thread rather than the main dispatcher, so its order against the
        // identity request is not fixed.
        MIDISysExIO.sendCompatibleRequest()

        Timber.tag("LoopbackDetection").d(s)
    }

    override fun onDetachDevice(device: UsbDevice?) {
        val deviceName = device?.productName
        val s = "Device Removed. [$deviceName]"
        CoroutineScope(Dispatchers.Main).launch {
            MIDISysExIO.midiRemoved()
            Timber.tag("LoopbackDetection").d(s)
        }
    }
}
