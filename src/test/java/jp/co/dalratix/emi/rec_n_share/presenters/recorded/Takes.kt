package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import java.nio.ByteBuffer
import java.nio.ByteOrder

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.WavFileReader
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity

import io.realm.Realm

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Takes as the recorder leaves them (the app's RecordModel, WAVs written by its WavFileWriter,
 * saved through ModelManager), and the way from the main screen's list to one of them.
 */
object Takes {
    /**
     * A take recorded while the recording screen covers [main]: an audio take over a backing
     * song, every sample of the instrument [audio] and of the song [music], saved as [title].
     */
    fun store(main: ActivityController<MainActivity>, title: String, seconds: Int = 20, audio: Short = 1000, music: Short = 2000, songVolume: Float = 1f): RecordModel {
        main.pause().stop()
        val take = RecordModel(isVideo = false, isNoBacking = false, trackCount = 2)
        take.mSongVolumeRatio = songVolume
        wav(take.mAudioFileURL, seconds, audio)
        wav(take.mMusicFileURL, seconds, music)
        // Robolectric's media player decodes nothing: it is told the take's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.mAudioFileURL), ShadowMediaPlayer.MediaInfo(seconds * 1000, 0))
        take.mTitle = title
        take.setSaved(true)
        ModelManager.updateRecordModel(take)
        main.restart().resume()
        AppStart.idle()
        return take
    }

    /** The take as the database holds it. */
    fun stored(take: RecordModel): RecordModel? {
        val realm = Realm.getDefaultInstance()
        val row = realm.where(RecordModel::class.java).equalTo("mIdentifier", take.mIdentifier).findFirst()
        return row?.let { realm.copyFromRealm(it) }.also { realm.close() }
    }

    fun wav(path: String, seconds: Int, value: Short) {
        val data = ByteBuffer.allocate(seconds * 44100 * 4).order(ByteOrder.LITTLE_ENDIAN)
        while (data.hasRemaining()) data.putShort(value)
        val writer = WavFileWriter(path)
        writer.write(data.array())
        writer.close()
    }

    /** The 16-bit samples of a WAV's data chunk. */
    fun samples(path: String): ShortArray {
        val reader = WavFileReader(path)
        val data = ByteArray(reader.getDataSize())
        reader.read(data, data.size)
        reader.close()
        return pcm(data)
    }

    fun pcm(bytes: ByteArray): ShortArray {
        val shorts = ShortArray(bytes.size / 2)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
        return shorts
    }

    /** Tab 1 of the main screen: the list of saved takes. */
    fun list(main: ActivityController<MainActivity>): RecyclerView {
        main.get().findViewById<ViewPager>(R.id.frameLayoutMain).currentItem = 1
        val list = main.get().findViewById<RecyclerView>(R.id.recycle_recorded)
        AppStart.waitFor { list.childCount > 0 }
        return list
    }

    /** Taps the take's row in the list and runs the screen it opens. */
    fun open(main: ActivityController<MainActivity>, take: RecordModel): ActivityController<RecordedEditActivity> {
        val list = list(main)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.name_txt)?.text == take.mTitle }
        tap(row)
        return next(main, RecordedEditActivity::class.java)
    }

    /** Runs the activity that [from] started last. */
    fun <T : android.app.Activity> next(from: ActivityController<out android.app.Activity>, type: Class<T>): ActivityController<T> {
        val started: Intent = shadowOf(from.get()).nextStartedActivity
        return Robolectric.buildActivity(type, started).setup().also { AppStart.idle() }
    }

    /** A finger down and up on [view], as the list's rows read a tap. */
    fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppStart.idle()
    }
}
