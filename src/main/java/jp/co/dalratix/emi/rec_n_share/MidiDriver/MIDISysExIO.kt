/*
 * Runs the SysEx exchange with a USB MIDI instrument. It sends requests, sorts incoming SysEx by
 * header, and turns replies into shared state held by ModelManager and this object. An identity
 * reply that passes the maker, family and number checks sets isMidiDriverSet and selects two-track
 * mode. When the app is in the foreground, that reply also sends the loopback-on message. A
 * compatible reply instead asks the user, and on OK selects single-track mode. The echoed
 * loopback-on message, or that OK, starts measureLoopBackTime, which plays a ping, waits up to
 * three seconds for AudioRecordTask to detect it, then sends loopback-off; midiRemoved resets the
 * shared state on disconnect.
 */
package jp.co.dalratix.emi.rec_n_share.MidiDriver

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import androidx.core.content.edit
import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.utilities.traceFunction
import jp.co.dalratix.emi.usbaudiomidilib.UsbMidiIO
import jp.co.dalratix.emi.usbaudiomidilib.UsbUtil
import kotlin.experimental.and
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object MIDISysExIO {

    private val LogTag = MIDISysExIO::class.java.simpleName

    /**
     * Compared with the identity reply's maker byte after that byte is masked to 7 bits.
     */
    private val kYamahaMakerCode: Byte = 0x43.toByte()

    /**
     * isAudioLoopbackOn also uses this array, so an incoming SysEx equal to it byte for byte
     * counts as the device's acknowledgement and starts loopback measurement.
     */
    private val kMIDIMessage_audioLoopBackOn = byteArrayOf(0xf0.toByte(), 0x43, 0x10, 0x7f, 0x1d, 0x64, 0x66, 0x00, 0x00, 0x01, 0xf7.toByte())
    private val kMIDIMessage_audioLoopBackOff = byteArrayOf(0xf0.toByte(), 0x43, 0x10, 0x7f, 0x1d, 0x64, 0x66, 0x00, 0x00, 0x00, 0xf7.toByte())

    private val deviceEAD = 0x55
    private val deviceMSB = 0x06
    private val deviceDTX402 = 0x5b
    private val deviceDTXPro = 0x5d
    private val deviceDTXProX = 0x5e
    /**
     * Sent by sendAudioLoopBackOff in this order with the next two, after the loopback-off
     * message, and only when the current device passes the isDTXPro check.
     */
    private val kMIDIMessage_audioInputMode = byteArrayOf(0xf0.toByte(), 0x43, 0x10, 0x7f, 0x1d, 0x02, 0x00, 0x00, 0x4c, 0x00, 0xf7.toByte())
    private val kMIDIMessage_audioInLOff = byteArrayOf(0xf0.toByte(), 0x43, 0x10, 0x7f, 0x1d, 0x02, 0x05, 0x02, 0x04, 0x00, 0xf7.toByte())
    private val kMIDIMessage_audioInROff = byteArrayOf(0xf0.toByte(), 0x43, 0x10, 0x7f, 0x1d, 0x02, 0x05, 0x03, 0x04, 0x00, 0xf7.toByte())

    private val kMIDIMessage_modelNameRequest = byteArrayOf(0xf0.toByte(), 0x43, 0x50, 0x00, 0x00, 0x07, 0x01, 0xf7.toByte())
    /**
     * Matched on all seven bytes; the byte right after the header is then read as the payload
     * length.
     */
    private val kMIDIMessage_modelNameReplyHeader = byteArrayOf(0xf0.toByte(), 0x43, 0x50, 0x00, 0x00, 0x07, 0x02)

    private val kMIDIMessage_identityRequest = byteArrayOf(0xf0.toByte(), 0x7e, 0x00, 0x06, 0x01, 0xf7.toByte())
    /**
     * isIdentityReply compares all six bytes, and onIdentityReplyReceived reads the maker, family
     * and number from index 5 onward.
     */
    private val kMIDIMessage_identityReplyHeader = byteArrayOf(0xf0.toByte(), 0x7e, 0x7f, 0x06, 0x02, 0x43)

    private val kMIDIMessage_modelVersionRequest = byteArrayOf(0xf0.toByte(), 0x43, 0x50, 0x00, 0x00, 0x08, 0x01, 0xf7.toByte())
    private val kMIDIMessage_modelVersionReplyHeader = byteArrayOf(0xf0.toByte(), 0x43, 0x50, 0x00, 0x00, 0x08, 0x02)

    private val kMIDIMessage_partInfoReplyHeader = byteArrayOf(0xf0.toByte(), 0x43, 0x73, 0x01, 0x52, 0x26, 0x02, 0x03)
    private val kMIDIMessage_retransmissionReqHeader = byteArrayOf(0xf0.toByte(), 0x43, 0x73, 0x01, 0x52, 0x25, 0x22, 0x01, 0xf7.toByte())

    private val kMIDIMessage_compatibleRequest = byteArrayOf(0xf0.toByte(), 0x43, 0x73, 0x01, 0x52, 0x25, 0x29, 0x00, 0xf7.toByte())
    private val kMIDIMessage_compatibleReplyHeader = byteArrayOf(0xf0.toByte(), 0x43, 0x73, 0x01, 0x52, 0x25, 0x29, 0x01)

    /**
     * Each value is built the way onIdentityReplyReceived builds them: two 7-bit bytes, low byte
     * first. For example, number bytes 0x55 and 0x06 give 0x55 or (0x06 shl 7) = 0x0355.
     */
    private val kDeviceFamilyCode = arrayOf(0x2080.toShort())
    private val kDeviceNumbers = arrayOf(0x0355.toShort(), 0x035b.toShort(), 0x035d.toShort(), 0x035e.toShort())
    /**
     * Only code in this module can write it. Writing false also clears
     * ModelManager.instrumentTrackMode, while writing true leaves that mode as it is, so any mode
     * assignment must come after setting true.
     */
    var isMidiDriverSet: Boolean = false
        internal set(value) {
            ModelManager.instrumentTrackMode = if (!value) null else ModelManager.instrumentTrackMode
            field = value
        }

    /**
     * Locks touch MIDI only while a USB device is connected. After 500 ms it unlocks
     * unconditionally, so a reply that never arrives cannot leave the lock held.
     */
    suspend fun sendIdentityRequest() {
        Timber.tag("LoopbackDetection").d(kMIDIMessage_identityRequest.joinToString("") { "%02X".format(it.toInt() and 0xff) })
        if (UsbUtil.isConnected()) {
            BaseActivity.setLockTocuhMidi(true)
            UsbMidiIO.sendMidiMessage(kMIDIMessage_identityRequest)
        }
        delay(500)
        BaseActivity.setLockTocuhMidi(false)
    }

    fun sendCompatibleRequest() {
        Log.d(MIDISysExIO.LogTag, "Request Compatible")
        if (UsbUtil.isConnected()) {
            UsbMidiIO.sendMidiMessage(kMIDIMessage_compatibleRequest)
        }
    }

    /**
     * The first matching branch wins. Identity replies are ignored once isMidiDriverSet is true,
     * so a second reply cannot redo the analytics and loopback-on steps.
     */
    suspend fun onSysExReceived(message: ByteArray) {
        if (isIdentityReply(message) && !MIDISysExIO.isMidiDriverSet) {
            MIDISysExIO.onIdentityReplyReceived(message)
        } else if (isModelNameReply(message)) {
            MIDISysExIO.onModelNameReplyReceived(message)
        } else if (isModelVersionReply(message)) {
            MIDISysExIO.onModelVersionReplyReceived(message)
        } else if (isPartInfoReply(message)) {
            MIDISysExIO.onPartInfoReplyReceived(message)
        } else if (isAudioLoopbackOn(message)) {
            onAudioLoopbackReplyReceived(message)
        } else if (isCompatibleReply(message)) {
            MIDISysExIO.onCompatibleReplyReceived(message)
        }
    }

    internal suspend fun onIdentityReplyReceived(message: ByteArray) {
        traceFunction {}
        // Each byte is masked to 7 bits, and family and number are assembled low byte first: bytes
        // 0x00, 0x41 give 0x00 or (0x41 shl 7) = 0x2080.
        val maker = (message[5] and 0x7F.toByte())
        val family = (message[6] and 0x7F.toByte()).toInt() or ((message[7] and 0x7F.toByte()).toInt() shl 7)
        val number = (message[8] and 0x7F.toByte()).toInt() or ((message[9] and 0x7F.toByte()).toInt() shl 7)

        Timber.tag("LoopbackDetection").d("maker [${maker.toHex()}] family [${family.toShort().toHex()}] number [${number.toShort().toHex()}]")

        // The raw number bytes are recorded before validation, so even a rejected device is
        // visible to the isDTXPro check in sendAudioLoopBackOff, which compares these unmasked
        // bytes.
        ModelManager.currentMIDIDevice = ModelManager.DeviceIdentity(byteArrayOf(message[6], message[7]), byteArrayOf(message[8], message[9]))

        // A rejected device releases the touch lock right away and leaves isMidiDriverSet false,
        // so a later identity reply is still handled.
        if (!isValidTwoTrackDevice(maker, family.toShort(), number.toShort())) {
            Timber.tag("LoopbackDetection").d("invalid device")
            BaseActivity.setLockTocuhMidi(false)
            return
        }

        //Analytics
        var deviceStrId = "EAD($number)"
        // The first-connection flag defaults to true, so only the first valid connection on this
        // install sends ConnectFirst and gets the First_ prefix, for example "First_EKB" versus
        // "EAD(853)".
        if (isFirstConnect()) {
            AdjustManager.Event.ConnectFirst.sendEvent(mapOf(AdjustManager.PARAMETER_KEY_PRODUCT to number.toString()))
            setFirstConnect(false)
            deviceStrId = "First_$deviceStrId"
        } else {
            AdjustManager.Event.Connect.sendEvent(mapOf(AdjustManager.PARAMETER_KEY_PRODUCT to number.toString()))
        }
        FirebaseAnalyticsWrapper.Event.ConnectInstrument.sendEvent(mapOf(Pair("type", deviceStrId)))

        isMidiDriverSet = true

        // Must follow the isMidiDriverSet assignment, because its setter keeps the current mode
        // only when set to true.
        ModelManager.instrumentTrackMode = ModelManager.TrackMode.TWO

        // Loopback-on goes out only while the app is in the foreground, and it is sent on the IO
        // dispatcher because this function suspends.
        if (RecnShare.isForeground){
            withContext(Dispatchers.IO) {
                sendAudioLoopBackOn()
            }
        }
    }

    /**
     * Backed by the default shared preferences under "FirstConnection", shared with the
     * compatible-reply path.
     */
    private fun isFirstConnect() = PreferenceManager.getDefaultSharedPreferences(RecnShare.applicationContext()).getBoolean("FirstConnection", true)
    private fun setFirstConnect(value: Boolean) = PreferenceManager.getDefaultSharedPreferences(RecnShare.applicationContext()).edit {
        putBoolean("FirstConnection", value)
    }

    private fun onModelNameReplyReceived(message: ByteArray) {
        traceFunction("Model Name Rep ${message[7].toHex()}") {}
        // message[7] is taken as the payload length, and the size must equal 8 header/length bytes
        // plus the payload plus the closing byte. For a length of 5, only a 14-byte message
        // passes. A length byte above 0x7f is negative, so it never matches.
        if (8 + 1 + message[7] != message.size) {
            return
        }
        // A valid name reply chains straight into the version request, and that reply completes
        // the setup.
        sendModelVersionRequestToPort()
    }

    private fun onModelVersionReplyReceived(message: ByteArray) {
        traceFunction("Model Ver Rep ${message[7].toHex()}") {}
        if (8 + 1 + message[7] != message.size) {
            return
        }
        // This path starts recording directly, unlike the identity path, and sends loopback-on
        // only in the foreground.
        isMidiDriverSet = true

        AudioRecordTask.start()

        if (RecnShare.isForeground){
            sendAudioLoopBackOn()
        }
    }

    private fun onPartInfoReplyReceived(message: ByteArray) {
        traceFunction {}
        val inaParts = ArrayList<Byte>()
        val count = message[8]
        // count is message[8], and the part bytes follow from index 9. A count of 0 gives an empty
        // range. A count larger than the remaining bytes makes message[9 + i] throw.
        for (i in 0.rangeTo(count - 1)) {
            inaParts.add(i, message[9 + i])
        }
    }

    private fun onAudioLoopbackReplyReceived(inSystemExclusive: ByteArray) {
        Timber.tag("LoopbackDetection").d("Ack received: $inSystemExclusive")
        measureLoopBackTime()
    }

    /**
     * Handles devices recognised only by the compatible reply. Analytics use the fixed category
     * "EKB" and share the first-connection flag with the identity path.
     */
    private fun onCompatibleReplyReceived(message: ByteArray) {
        Timber.tag("LoopbackDetection").d("compatible device found")

        val firstConnect = isFirstConnect()
        if (firstConnect) {
            AdjustManager.Event.ConnectFirst.sendEvent(mapOf(AdjustManager.PARAMETER_KEY_CATEGORY to  "EKB"))
            setFirstConnect(false)
        } else {
            AdjustManager.Event.Connect.sendEvent(mapOf(AdjustManager.PARAMETER_KEY_CATEGORY to  "EKB"))
        }
        FirebaseAnalyticsWrapper.Event.ConnectInstrument.sendEvent(mapOf(Pair("type", if (firstConnect) "First_EKB" else "EKB")))

        // The touch lock stays held while the dialog is open. Cancel releases it, and OK releases
        // it later through measureLoopBackTime's timeout or detection callbacks.
        BaseActivity.showAlertFromCurrentActivity(
                R.string.SendingPingTitle,
                R.string.SendingPingMessage,
                R.string.OK,
                DialogInterface.OnClickListener { _, _ ->
                    ModelManager.instrumentTrackMode = ModelManager.TrackMode.SINGLE
                    // Set after the mode, because setting true keeps SINGLE while setting false
                    // would clear it.
                    isMidiDriverSet = true
                    measureLoopBackTime()
                },
                R.string.CancelStr,
                DialogInterface.OnClickListener { _, _ ->
                    BaseActivity.setLockTocuhMidi(false)
                })
    }

    /**
     * Sends without checking UsbUtil.isConnected(), unlike the identity and compatible requests,
     * so callers must know a port is open.
     */
    fun sendModelNameRequestToPort() {
        Log.d(LogTag, "Model Name Send")
        UsbMidiIO.sendMidiMessage(kMIDIMessage_modelNameRequest)
    }

    private fun sendModelVersionRequestToPort() {
        Log.d(LogTag, "Model Version Send")
        UsbMidiIO.sendMidiMessage(kMIDIMessage_modelVersionRequest)
    }

    /**
     * Sends without a connection check. The device's echo of this exact message is what
     * onSysExReceived routes to loopback measurement.
     */
    fun sendAudioLoopBackOn() {
        Timber.tag("LoopbackDetection").d("")
        UsbMidiIO.sendMidiMessage(kMIDIMessage_audioLoopBackOn)
    }

    internal fun sendAudioLoopBackOff() {
        Timber.tag("LoopbackDetection").d("kMIDIMessage_audioLoopBackOff")
        UsbMidiIO.sendMidiMessage(kMIDIMessage_audioLoopBackOff)

        // Compares the stored raw number bytes. 0x5D, 0x06 and 0x5E, 0x06 correspond to 0x035d and
        // 0x035e in kDeviceNumbers after 7-bit assembly, and a null device gives false.
        val isDTXPro = ModelManager.currentMIDIDevice.let {
            if (it == null) {
                false
            } else {
                (it.number.contentEquals(byteArrayOf(0x5D, 0x06)) || it.number.contentEquals(byteArrayOf(0x5E, 0x06)))
            }
        }
        if (isDTXPro) {
            UsbMidiIO.sendMidiMessage(kMIDIMessage_audioInputMode)
            UsbMidiIO.sendMidiMessage(kMIDIMessage_audioInLOff)
            UsbMidiIO.sendMidiMessage(kMIDIMessage_audioInROff)
            Timber.tag("LoopbackDetection").d("loopback DTXPro/DTXProX $isDTXPro")
        }
    }

    /**
     * Recording is stopped only if setup had completed. The remaining resets run for every
     * removal, including one that happens partway through setup.
     */
    fun midiRemoved() {
        if (isMidiDriverSet) {
            AudioRecordTask.stop()
        }
        BaseActivity.setLockTocuhMidi(false)
        isMidiDriverSet = false
        ModelManager.currentMIDIDevice = null
        ModelManager.instrumentTrackMode = null
    }

    /**
     * All three checks must pass: exact maker byte, family in kDeviceFamilyCode, and number in
     * kDeviceNumbers.
     */
    private fun isValidTwoTrackDevice(maker: Byte, family: Short, device: Short): Boolean {
        if (maker != kYamahaMakerCode) {
            return false
        }
        if (!(kDeviceFamilyCode.contains(family))) {
            return false
        }
        val isOK = kDeviceNumbers.contains(device)
        if (isOK) {
            Log.d(MIDISysExIO.LogTag, "is valid device")
        }
        return isOK
    }

    /**
     * Ensures that only one toast per measurement appears, whether the timeout path or the
     * detection path finishes first. measureLoopBackTime resets it each time.
     */
    private var isToastAppearance : Boolean = false

    /**
     * Playback is suspended and its file stored before the ping. Both finishing paths undo this
     * with stopPlaying, sendAudioLoopBackOff, stopListeningLoopback and resume, in that order.
     */
    @SuppressLint("WrongConstant")
    internal fun measureLoopBackTime() {
        Timber.tag("LoopbackDetection").d("Start measuring")
        isToastAppearance = false
        AudioRecordTask.start()
        MusicPlayAndRec.suspend()
        MusicPlayAndRec.storePlayFile()
        // Timeout: 3000 ms after launch, a detector still listening means no loopback was heard.
        // The ping starts at about 1000 ms, so it gets roughly 2 s to be detected.
        val job = CoroutineScope(Dispatchers.Default).launch {
            delay(3000)
            if (AudioRecordTask.isListeningLoopback) {
                MusicPlayAndRec.stopPlaying()
                sendAudioLoopBackOff()
                AudioRecordTask.stopListeningLoopback()
                MusicPlayAndRec.resume()

                // The touch unlock and the toast run on the main thread.
                withContext(Dispatchers.Main) {
                    BaseActivity.setLockTocuhMidi(false)
                    if (!isToastAppearance) {
                        Toast.makeText(RecnShare.applicationContext(), "USB connection timed out", Toast.LENGTH_LONG).show()
                        isToastAppearance = true
                    }
                }

            }
        }
        // The listener is registered before the ping starts 1000 ms later, so an early detection
        // is not missed.
        AudioRecordTask.setDetectLoopbackListener(object : AudioRecordTask.DetectLoopbackListener {
            @SuppressLint("WrongConstant")
            override fun onDetectLoopback() {
                MusicPlayAndRec.stopPlaying()
                sendAudioLoopBackOff()
                AudioRecordTask.stopListeningLoopback()
                // Cancelling the timeout job stops its delay, so the timeout toast and its second
                // cleanup never run after a detection.
                job.cancel()
                MusicPlayAndRec.resume()

                CoroutineScope(Dispatchers.Default).launch {
                    withContext(Dispatchers.Main) {
                        BaseActivity.setLockTocuhMidi(false)
                        if (!isToastAppearance) {
                            Toast.makeText(RecnShare.applicationContext(), "USB connected", Toast.LENGTH_LONG).show()
                            isToastAppearance = true
                        }
                    }
                }

            }
        })
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            MusicPlayAndRec.startPing()
        }
    }

    /**
     * Used only for log text, as two lowercase hex digits.
     */
    private fun Byte.toHex(): String{
        return String.format("%02x", this)
    }
    private fun Short.toHex(): String{
        return String.format("%04x", this)
    }

    /**
     * The message must be longer than the six-byte header and begin with it. The device fields
     * come from the bytes that follow.
     */
    private fun isIdentityReply(message: ByteArray): Boolean {
        return (message.size > MIDISysExIO.kMIDIMessage_identityReplyHeader.size
                && message[0] == MIDISysExIO.kMIDIMessage_identityReplyHeader[0]
                && message[1] == MIDISysExIO.kMIDIMessage_identityReplyHeader[1]
                && message[2] == MIDISysExIO.kMIDIMessage_identityReplyHeader[2]
                && message[3] == MIDISysExIO.kMIDIMessage_identityReplyHeader[3]
                && message[4] == MIDISysExIO.kMIDIMessage_identityReplyHeader[4]
                && message[5] == MIDISysExIO.kMIDIMessage_identityReplyHeader[5])
    }

    private fun isModelNameReply(message: ByteArray): Boolean {
        // Requires at least one byte beyond the header, so message[7], read as the length in the
        // reply handlers, always exists.
        if (message.size > MIDISysExIO.kMIDIMessage_modelNameReplyHeader.size) {
            return ((message[0] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[0]
                    && message[1] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[1]
                    && message[2] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[2]
                    && message[3] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[3]
                    && message[4] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[4]
                    && message[5] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[5]
                    && message[6] == MIDISysExIO.kMIDIMessage_modelNameReplyHeader[6]))
        } else {
            return (false)
        }
    }

    private fun isModelVersionReply(message: ByteArray): Boolean {
        if (message.size > MIDISysExIO.kMIDIMessage_modelVersionReplyHeader.size) {
            return ((message[0] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[0]
                    && message[1] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[1]
                    && message[2] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[2]
                    && message[3] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[3]
                    && message[4] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[4]
                    && message[5] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[5]
                    && message[6] == MIDISysExIO.kMIDIMessage_modelVersionReplyHeader[6]))
        } else {
            return (false)
        }
    }

    private fun isPartInfoReply(message: ByteArray): Boolean {
        // Compares message bytes 0 through 6 with the header, and the size check guarantees that
        // message[8] exists for the count read.
        if (message.size > MIDISysExIO.kMIDIMessage_partInfoReplyHeader.size) {
            return ((message[0] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[0]
                    && message[1] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[1]
                    && message[2] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[2]
                    && message[3] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[3]
                    && message[4] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[4]
                    && message[5] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[5]
                    && message[6] == MIDISysExIO.kMIDIMessage_partInfoReplyHeader[6]))
        } else {
            return (false)
        }
    }

    private fun isCompatibleReply(message: ByteArray): Boolean {
        // All eight header bytes must match, and the message must be longer than the header.
        if (message.size > MIDISysExIO.kMIDIMessage_compatibleReplyHeader.size) {
            return ((message[0] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[0]
                    && message[1] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[1]
                    && message[2] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[2]
                    && message[3] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[3]
                    && message[4] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[4]
                    && message[5] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[5]
                    && message[6] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[6]
                    && message[7] == MIDISysExIO.kMIDIMessage_compatibleReplyHeader[7]))
        } else {
            return (false)
        }
    }

    /**
     * Only an exact, full-length match counts, so any extra or different byte sends the message to
     * the later branches.
     */
    private fun isAudioLoopbackOn(message: ByteArray): Boolean {
        return message.contentEquals(MIDISysExIO.kMIDIMessage_audioLoopBackOn)
    }
}
