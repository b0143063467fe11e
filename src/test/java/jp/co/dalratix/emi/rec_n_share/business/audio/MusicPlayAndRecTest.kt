/*
 * Drives the shared MusicPlayAndRec engine with WAV songs in which every frame encodes its own
 * index. The tests cover playing to the end, failed prepares, seeking, speed, A-B looping, and a
 * recording that captures the played song after a precount. The engine keeps its settings between
 * tests, so firstSettings runs both before and after each test, and stop also halts playback and
 * recording. atEnd opens when the engine reports the end of the file.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The engine through MusicPlayAndRec, with songs written as the app writes its takes. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayAndRecTest {
    /**
     * Counted down by the end-of-file callback; only aWavSongPlaysToItsEnd waits on it.
     */
    private val atEnd = CountDownLatch(1)

    /** A song whose frame i holds (i and 0x7fff, i shr 15), so every frame is known. */
    private fun song(seconds: Double): String {
        val path = File(RecnShare.applicationContext().filesDir, "song.wav").path
        val frames = (seconds * 44100).toInt()
        val pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN)
        // The left channel holds i's low 15 bits and the right holds the rest, so neither channel
        // goes negative. For example, i = 44100 is stored as 11332 and 1.
        for (i in 0 until frames) pcm.putShort((i and 0x7fff).toShort()).putShort((i shr 15).toShort())
        WavFileWriter(path).apply { write(pcm.array()); close() }
        return path
    }

    @Before
    fun listen() {
        MusicPlayAndRec.setMusicPlayStateListener(object : MusicPlayAndRec.MusicPlayStateListener {
            override fun onFinishedMusicPlayingAtEOF() = atEnd.countDown()
        })
        firstSettings()
    }

    @After
    fun stop() {
        MusicPlayAndRec.stopPlaying()
        MusicPlayAndRec.stopRecording()
        firstSettings()
        stopKoin()
    }

    /** The engine outlives each test: back to its first settings. */
    private fun firstSettings() {
        MusicPlayAndRec.setSpeedRate(1f)
        MusicPlayAndRec.setEnableLoopPlay(false)
        MusicPlayAndRec.setLoopStartPosSec(0f)
        MusicPlayAndRec.setLoopEndPosSec(0f)
        MusicPlayAndRec.setTempo(120f)
        MusicPlayAndRec.setPrecountSum(0)
    }

    @Test
    fun aWavSongPlaysToItsEnd() {
        assertEquals(MusicPlayAndRecErrorType.None, MusicPlayAndRec.prepareForPlaying(arrayOf(song(0.3))))
        MusicPlayAndRec.startPlaying(false)

        // A 0.3 s song must finish well within 3 s, and the play time must then rest exactly at
        // the song's length.
        assertTrue(atEnd.await(3, TimeUnit.SECONDS))
        assertFalse(MusicPlayAndRec.isPlaying)
        assertEquals(0.3, MusicPlayAndRec.playTimeSec.toDouble(), 0.001)
    }

    @Test
    fun filesItCannotPlayKeepTheSongAndSayWhy() {
        MusicPlayAndRec.prepareForPlaying(arrayOf(song(5.0)))
        // The position is set before the failing prepares so the last assertion can show they
        // leave the loaded song and its play time unchanged.
        MusicPlayAndRec.playTimeSec = 2f
        val text = File(RecnShare.applicationContext().filesDir, "notes.wav").apply { writeText("not a sound") }

        assertEquals(MusicPlayAndRecErrorType.FailedReadFile, MusicPlayAndRec.prepareForPlaying(arrayOf("/no/such/song.wav")))
        assertEquals(MusicPlayAndRecErrorType.InvalidAudioFormat, MusicPlayAndRec.prepareForPlaying(arrayOf(text.path)))
        assertEquals(2f, MusicPlayAndRec.playTimeSec)
    }

    @Test
    fun seekSpeedAndLoopMoveThePlayTime() {
        MusicPlayAndRec.prepareForPlaying(arrayOf(song(10.0)))
        MusicPlayAndRec.playTimeSec = 2f
        assertEquals(2f, MusicPlayAndRec.playTimeSec)
        // setPlayPosition takes milliseconds: 3500 gives 3.5 s.
        MusicPlayAndRec.setPlayPosition(3500)
        assertEquals(3.5f, MusicPlayAndRec.playTimeSec)

        // twice the speed: two seconds of song a second
        MusicPlayAndRec.setSpeedRate(2f)
        val start = System.nanoTime()
        MusicPlayAndRec.startPlaying(false)
        Thread.sleep(500)
        val moved = MusicPlayAndRec.playTimeSec - 3.5
        val elapsed = (System.nanoTime() - start) / 1e9
        MusicPlayAndRec.stopPlaying()
        // At double speed the song should move twice the wall time: after about 0.5 s, about 1 s
        // of song, within 0.2 s.
        assertEquals(2 * elapsed, moved, 0.2)
        val stopped = MusicPlayAndRec.playTimeSec
        Thread.sleep(100)
        // Once stopped, the play time must no longer move.
        assertEquals(stopped, MusicPlayAndRec.playTimeSec)

        // the A-B loop keeps the song between 1.0 s and 1.2 s
        MusicPlayAndRec.setSpeedRate(1f)
        MusicPlayAndRec.setLoopStartPosSec(1f)
        MusicPlayAndRec.setLoopEndPosSec(1.2f)
        MusicPlayAndRec.setEnableLoopPlay(true)
        MusicPlayAndRec.playTimeSec = 1f
        MusicPlayAndRec.startPlaying(false)
        // Ten checks over about 0.6 s span three passes of the 0.2 s loop, and every sample must
        // fall inside it.
        repeat(10) {
            Thread.sleep(60)
            assertTrue(MusicPlayAndRec.playTimeSec in 1f..1.2f)
        }
        assertTrue(MusicPlayAndRec.isPlaying)
    }

    @Test
    fun aRecordingWritesTheBackingSongAfterThePrecount() {
        MusicPlayAndRec.prepareForPlaying(arrayOf(song(3.0)))
        MusicPlayAndRec.playTimeSec = 1f
        // two precount clicks at 600 BPM: 0.2 s
        MusicPlayAndRec.setTempo(600f)
        MusicPlayAndRec.setPrecountSum(2)
        // The precount also depends on this app model flag, not only on setPrecountSum.
        ModelManager.appModel.mEnabledPreCount = true
        var startCount = -1L
        MusicPlayAndRec.setRecordingListener(object : MusicPlayAndRec.RecordingListner {
            override fun onStartRecording(countAtRecStartEndTime: Long) { startCount = countAtRecStartEndTime }
            override fun onStopRecording(countAtRecStartEndTime: Long) {}
        })
        val take = File(RecnShare.applicationContext().filesDir, "take_music.wav")
        // The count that onStartRecording reports must be at least two precount beats (2 × 4410)
        // past this value.
        val countBefore = MusicPlayAndRec.getAccumCount()

        MusicPlayAndRec.startRecording(take.path, true)
        Thread.sleep(600)
        MusicPlayAndRec.stopRecording()

        assertTrue(startCount >= countBefore + 2 * 4410)
        val bytes = take.readBytes()
        val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals(bytes.size - 8, wav.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        assertEquals(listOf(16, 1, 2, 44100, 176400, 4, 16),
            listOf(wav.getInt(16), wav.getShort(20).toInt(), wav.getShort(22).toInt(), wav.getInt(24), wav.getInt(28),
                wav.getShort(32).toInt(), wav.getShort(34).toInt()))
        assertEquals("data", String(bytes, 36, 4))
        // The data size divided by 4 bytes per frame gives the frame count, and the file length
        // must match it exactly.
        val frames = wav.getInt(40) / 4
        assertEquals(bytes.size - 44, frames * 4)
        // More than 4410 frames, i.e. over 0.1 s of the 0.6 s run, must have been recorded.
        assertTrue(frames > 4410)
        // the song as played, from where the recording started
        for (i in 0 until frames) {
            // Playback stood at 1 s, so recorded frame i must be song frame 44100 + i. The
            // precount therefore does not move the song.
            val f = 44100 + i
            assertEquals(f and 0x7fff, wav.getShort(44 + 4 * i).toInt())
            assertEquals(f shr 15, wav.getShort(46 + 4 * i).toInt())
        }
    }
}
