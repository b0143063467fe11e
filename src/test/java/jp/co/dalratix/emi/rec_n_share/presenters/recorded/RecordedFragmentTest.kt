/*
 * Plays a listed take in the video play screen and checks the mix engine and the pause, mute and
 * seek controls. The test changes process-wide state: the default time zone and the playing
 * engine. The zone is therefore captured at construction. After each test it is restored, and
 * playback and Koin are stopped.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.MixAudioPlayer
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.VideoPlayActivity

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordedFragmentTest {
    private val zone = TimeZone.getDefault()

    @After
    fun stopApp() {
        // Playback started by a test would otherwise keep running into the next one.
        MusicPlayAndRec.stopPlaying()
        stopKoin()
        TimeZone.setDefault(zone)
    }

    @Test
    fun aListedTakePlaysItsMixAndPausesMutesAndSeeks() {
        // A phone set to a zone half an hour off the hour still shows the take's own minutes
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        val main = AppStart.mainScreen()
        val take = Takes.store(main, "Blues in A")
        val edit = Takes.open(main, take)
        edit.get().findViewById<View>(R.id.tb_recordedPlay).performClick()
        val player = Takes.next(edit, VideoPlayActivity::class.java).get()
        // Waits both for the play button to show and for the engine to report playing, before the
        // temporary tracks are read.
        AppStart.waitFor { player.findViewById<View>(R.id.play_bt)?.isShown == true && MusicPlayAndRec.isPlaying }

        // The engine plays both tracks, copied with their timing offsets (none here)
        assertArrayEquals(Takes.samples(take.mAudioFileURL), Takes.samples(take.getAudioTmpFilePath()))
        assertArrayEquals(Takes.samples(take.mMusicFileURL), Takes.samples(take.getMusicTmpFilePath()))
        // Lets playback pass 0.2 s so that the pause and the seek below start from a running
        // position.
        AppStart.waitFor { MixAudioPlayer.getPlayTimeSec() > 0.2f }

        player.findViewById<View>(R.id.play_bt).performClick()
        AppStart.idle()
        assertFalse(MusicPlayAndRec.isPlaying)
        // After the pause the clock reads under ten seconds, shown as "00:0" and one digit.
        assertTrue(player.findViewById<TextView>(R.id.time_now_txt).text.startsWith("00:0"))

        player.findViewById<View>(R.id.vol_tb).performClick()
        AppStart.idle()
        // Muting swaps the button's image for the platform's silent-mode drawable.
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(player.findViewById<ImageButton>(R.id.vol_tb).drawable).createdFromResId)

        // An audio take steps 15 s
        val before = MixAudioPlayer.getPlayTimeSec()
        player.findViewById<View>(R.id.sec_move_go).performClick()
        AppStart.idle()
        // The take lasts 20 s, the default of Takes.store. From about 0.2 s, the jump lands near
        // 15.2 s, still inside the take. The check allows half a second of slack.
        assertEquals(before + 15f, MixAudioPlayer.getPlayTimeSec(), 0.5f)
        assertTrue(player.findViewById<View>(R.id.imageLayout).isShown)
    }
}
