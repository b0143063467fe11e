package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart.app
import jp.co.dalratix.emi.rec_n_share.presenters.MainActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.mediaLibraryActivity

import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The practice tab reached from the app's start, with songs in the phone's music library and
 * picked there as a user picks them.
 */
object PracticeScreen {
    /** The main screen of a returning user, on the practice tab; [songs] are in the library. */
    fun start(vararg songs: Song): ActivityController<MainActivity> {
        // The app's Kotlin objects outlive a test; this is the state a fresh process starts with
        ModelManager.readyToWrite = false
        ModelManager.currentMusicModel = null
        ModelManager.musicModels.clear()
        ModelManager.isSongSelected = false
        ModelManager.isReAnalyze = false
        ModelManager.isAnalysisInProgress = false
        if (MusicPlayAndRec.isPlaying) MusicPlayAndRec.stopPlaying()
        SongSelectRootPosition.selectSongPosition = 0
        SongSelectRootPosition.mediaLibraryLoadPosition = SongSelectRootPosition.PlaceLoad.PLAYLIST.value

        MediaStoreStandIn.songs.clear()
        MediaStoreStandIn.songs.addAll(songs)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        return AppStart.mainScreen()
    }

    fun practice(main: ActivityController<MainActivity>): PracticeFragment =
        find(main.get().supportFragmentManager)!!

    private fun find(fm: FragmentManager): PracticeFragment? = fm.fragments.firstNotNullOfOrNull {
        it as? PracticeFragment ?: find(it.childFragmentManager)
    }

    fun <T : View> view(main: ActivityController<MainActivity>, id: Int): T = practice(main).requireView().findViewById(id)

    /** Taps the song title and, in the music library, takes [choose] (the library entry or recent songs). */
    fun library(main: ActivityController<MainActivity>, choose: (mediaLibraryActivity) -> Unit) {
        view<View>(main, R.id.textView_SongTitle_bg).performClick()
        AppStart.runNext(main, mediaLibraryActivity::class.java) {
            AppStart.idle()
            choose(it)
        }
    }

    /**
     * Picks [song] in the library's Songs tab and waits until its tempo is analysed and the
     * progress overlay, which takes a user's touches until then, is gone.
     */
    fun pick(main: ActivityController<MainActivity>, song: Song) {
        choose(main, song)
        AppStart.waitFor {
            ModelManager.currentMusicModel?.let { it.mIdentifier == song.path && it.mWaveformModel!!.isBpmAnalyzed } == true &&
                main.get().findViewById<View>(R.id.progress_layout_group).visibility == View.GONE
        }
        AppStart.idle(1000)
    }

    /** Chooses [song] in the library's Songs tab. */
    fun choose(main: ActivityController<MainActivity>, song: Song) {
        library(main) { library ->
            // The library opens again where it was left
            library.findViewById<View>(R.id.music_library_layout)?.performClick()
            AppStart.idle()
            library.findViewById<TabLayout>(R.id.tab_layout_bottom_bar).getTabAt(2)!!.select()
            AppStart.idle()
            tapRow(library.findViewById(R.id.recycle), song.title)
        }
    }

    /** Taps the row of a list that shows [title], once the list is loaded. */
    fun tapRow(list: RecyclerView, title: String) {
        lateinit var row: View
        AppStart.waitFor {
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.name_txt)?.text == title } ?: return@waitFor false
            true
        }
        touch(row, MotionEvent.ACTION_DOWN)
        touch(row, MotionEvent.ACTION_UP)
        AppStart.idle()
    }

    fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
    }

    /** A click track: a short tick every beat at [bpm] (0: silence) for [seconds] seconds, as a WAV file. */
    class Song(val title: String, val artist: String, bpm: Int, seconds: Int = 16) {
        val id = (MediaStoreStandIn.nextId++).toLong()
        val path: String = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "$title.wav").path

        init {
            val frames = 44100 * seconds
            val data = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN)
            data.put("RIFF".toByteArray()).putInt(36 + frames * 4).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(2).putInt(44100).putInt(44100 * 4).putShort(4).putShort(16)
                .put("data".toByteArray()).putInt(frames * 4)
            val beat = 44100 * 60 / maxOf(bpm, 1)
            for (i in 0 until frames) {
                val t = i % beat
                val sample = if (bpm > 0 && t < 441) (20000 * Math.sin(t * 2 * Math.PI * 2000 / 44100) * (441 - t) / 441).toInt() else 0
                data.putShort(sample.toShort()).putShort(sample.toShort())
            }
            File(path).writeBytes(data.array())
        }
    }

    /** The phone's MediaStore: its audio table holds the test's songs, every other table is empty. */
    class MediaStoreStandIn : ContentProvider() {
        companion object {
            val songs = mutableListOf<Song>()
            var nextId = 1
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA)
            val cursor = MatrixCursor(columns)
            if (uri.path?.startsWith("/external/audio/media") != true) return cursor
            songs.sortedBy { it.title.lowercase() }.forEach { song ->
                cursor.addRow(columns.map {
                    when (it) {
                        MediaStore.Audio.Media._ID -> song.id
                        MediaStore.Audio.Media.TITLE -> song.title
                        MediaStore.Audio.Media.ARTIST -> song.artist
                        MediaStore.Audio.Media.ALBUM -> "Clicks"
                        MediaStore.Audio.Media.ALBUM_ID -> 1L
                        MediaStore.Audio.Media.DATA -> song.path
                        MediaStore.Audio.Media.IS_MUSIC -> 1
                        else -> null
                    }
                })
            }
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
