package jp.co.dalratix.emi.rec_n_share.presenters.common

import android.os.Looper
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.WavFileReader
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Checks that an audio timing offset on an editable take is written into the audio file the player
 * reads, and that an offset beyond half a second is refused. The test writes a small WAV take and
 * builds the model on it. It then polls with a helper that runs the main looper while the model's
 * background work finishes. Finally it reads the rewritten file back through WavFileReader.
 */
@RunWith(RobolectricTestRunner::class)
class EditableRecordMediaPlayerModelTest {
    @After
    fun stop() {
        stopKoin()
    }

    /** Runs the main looper while the model writes its files in the background. */
    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds of 50 ms, about five seconds, before the test fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("the model did not finish")
    }

    @Test
    fun aTimingOffsetWithinHalfASecondRewritesTheAudioThePlayerReads() {
        val take = RecordModel(isVideo = false, isNoBacking = true, trackCount = 1)
        // Every data byte is 1, so any zero bytes at the start of the rewritten file can only come
        // from the offset.
        WavFileWriter(take.mAudioFileURL).apply { write(ByteArray(8000) { 1 }); close() }
        val model = EditableRecordMediaPlayerModel(take)
        waitFor { model.isReady().value == true }

        model.changeAudioDelay(10)
        waitFor { model.audioDelayMs.get() == 10 }
        val reader = WavFileReader(model.audioResourcePath)
        val data = ByteArray(reader.getDataSize())
        reader.read(data, data.size)
        reader.close()
        // 10 ms of silence (44.1 kHz, 16-bit stereo) ahead of the take, at the take's length
        assertEquals(1764, data.indexOfFirst { it != 0.toByte() })
        // The size stays 8000, so the offset shifts the take within its length rather than
        // lengthening the file.
        assertEquals(8000, data.size)

        // Beyond 500 ms the offset is ignored.
        model.changeAudioDelay(510)
        // A refused offset leaves nothing to poll for, so the test waits a fixed time, runs the
        // looper once and checks that 10 ms is still in place.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, model.audioDelayMs.get())
    }
}
