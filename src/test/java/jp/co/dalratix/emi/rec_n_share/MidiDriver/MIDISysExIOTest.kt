/*
 * Robolectric tests of how an identity reply received over USB MIDI picks the instrument driver. A
 * reply whose family and number are both recognised sets the driver, puts the model in two-track
 * mode, records the device number and writes FirstConnection as false; once set, the driver
 * ignores later replies. A reply with an unknown family or number is still recorded in
 * currentMIDIDevice, but no driver or track mode is set. After each test, midiRemoved and stopKoin
 * clear the state held by singletons so the next test starts detached.
 */
package jp.co.dalratix.emi.rec_n_share.MidiDriver

import android.os.Looper
import android.preference.PreferenceManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.RecnShare
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MIDISysExIOTest {
    /** Identity reply F0 7E 7F 06 02 <maker> <family lo hi> <number lo hi> <version> F7, 7 bits a byte. */
    private fun identityReply(family: Int, number: Int) = byteArrayOf(
        0xf0.toByte(), 0x7e, 0x7f, 0x06, 0x02, 0x43,
        (family and 0x7f).toByte(), (family shr 7).toByte(), (number and 0x7f).toByte(), (number shr 7).toByte(),
        0x00, 0x00, 0x00, 0x00, 0xf7.toByte()
    )

    /** As the USB MIDI reader thread hands a message on. */
    private fun receive(message: ByteArray) {
        // A new MidiReceiver is given the whole message, with timestamp 0.
        MidiReceiver().onReceiveMidiMessage(message, 0L, message.size)
        // Runs the work the receiver posted to the main looper, so the asserts see its result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun detach() {
        // The driver state lives in the MIDISysExIO object and would otherwise carry over into the
        // next test.
        MIDISysExIO.midiRemoved()
        stopKoin()
    }

    @Test
    fun aKnownInstrumentSetsTheDriverInTwoTrackMode() {
        // 0x2080 splits into 7-bit bytes 0x00, 0x41 and 0x0355 into 0x55, 0x06, the low byte
        // first.
        receive(identityReply(0x2080, 0x0355))

        assertTrue(MIDISysExIO.isMidiDriverSet)
        assertEquals(ModelManager.TrackMode.TWO, ModelManager.instrumentTrackMode)
        // The number is stored as sent, low 7 bits first.
        assertArrayEquals(byteArrayOf(0x55, 0x06), ModelManager.currentMIDIDevice!!.number)
        val preferences = PreferenceManager.getDefaultSharedPreferences(RecnShare.applicationContext())
        // The default passed is true, so false shows that the flag was written.
        assertFalse(preferences.getBoolean("FirstConnection", true))

        // Once the driver is set, a further identity reply is ignored.
        receive(identityReply(0x2080, 0x035b))
        assertArrayEquals(byteArrayOf(0x55, 0x06), ModelManager.currentMIDIDevice!!.number)
    }

    @Test
    fun anUnknownFamilyOrNumberIsRecordedButNotAccepted() {
        // 0x2081 gives family bytes 0x01, 0x41, which is the only difference from the known
        // family.
        receive(identityReply(0x2081, 0x0355))
        assertFalse(MIDISysExIO.isMidiDriverSet)
        assertArrayEquals(byteArrayOf(0x01, 0x41), ModelManager.currentMIDIDevice!!.family)

        // 0x0356 gives number bytes 0x56, 0x06.
        receive(identityReply(0x2080, 0x0356))
        assertFalse(MIDISysExIO.isMidiDriverSet)
        // An unknown number leaves the track mode unset.
        assertNull(ModelManager.instrumentTrackMode)
        assertArrayEquals(byteArrayOf(0x56, 0x06), ModelManager.currentMIDIDevice!!.number)
    }
}
