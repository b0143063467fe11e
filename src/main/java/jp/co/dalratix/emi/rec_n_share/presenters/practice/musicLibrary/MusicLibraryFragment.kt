/*
 * Lets the user browse the device music library by playlist, artist, album, genre or all songs,
 * and hands a chosen track back to the calling activity. The current tab and how far the user has
 * drilled into it are kept in shared SongSelectRootPosition state, not in the fragment, so
 * onResume can rebuild the same list from those values when the fragment returns. Each list change
 * goes through a sort or drill-down method that updates that state and the title, then starts a
 * loader runnable on a new thread with this fragment passed in. The back button walks the same
 * state one level up, and finishActivityWithFilepath ends the flow with a track's path, title and
 * artist.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.Manifest
import android.app.Activity
import android.content.ContentProviderClient
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.MusicModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.PlaceLoad
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.albumTabRoot
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.artistTabRoot
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.genreTabRoot
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.getAlbumName
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.getArtistID
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.getArtistName
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.getGenreID
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.getPlaylistID
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.mediaLibraryLoadPosition
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.playListTabRoot
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.selectSongPosition
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.setAlbumName
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.setArtistName
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.setGenreID
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition.setPlaylistTabRoot

/**
 * A fragment screen for the music library whose list is rebuilt from SongSelectRootPosition state
 * on every resume.
 */
class MusicLibraryFragment : Fragment() {
    var mMusicAdapter: MusicAdapter? = null
    var model: MusicModel? = null

    var LogTag = this::class.java.simpleName

    /**
     * Holds the most recently started loader thread. Each sort method replaces it without stopping
     * the earlier thread.
     */
    private var thread: Thread? = null

    /**
     * Survives recreation through the "CRATE_LOAD" bundle key. The scroll listener's onCreate
     * reads it at call time.
     */
    var crateLoad = true

    // Views of fragment_song_medialibrary_music_select
    private val cancelBtn: Button get() = requireView().findViewById(R.id.cancelBtn)
    /**
     * These getters run findViewById again on every access. They work only while the view exists,
     * because requireView() throws before onViewCreated and after onDestroyView.
     */
    private val backBtn: Button get() = requireView().findViewById(R.id.backBtn)
    private val actionbar_title_category: TextView get() = requireView().findViewById(R.id.actionbar_title_category)
    private val playlist_error_message: TextView get() = requireView().findViewById(R.id.playlist_error_message)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_song_medialibrary_music_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The default is true, and a saved bundle overrides it only when the fragment is being
        // recreated.
        if (savedInstanceState != null)
            crateLoad = savedInstanceState.getBoolean("CRATE_LOAD")

        cancelBtn.setOnClickListener {
            BaseActivity.setLockTouchUILong()

            val intent = Intent()
            // Result code 0 is Activity.RESULT_CANCELED, so the caller gets a cancel with an empty
            // intent.
            activity!!.setResult(0, intent)
            activity!!.finish()
        }

        requireView().findViewById<FloatingActionButton>(R.id.bt_top)
                .setOnClickListener {
                    BaseActivity.setLockTouchUILong()
                    // This pops straight back, and unlike the back button's fallback it leaves
                    // selectSongPosition unchanged.
                    fragmentManager!!.popBackStack()
                }

        requireView().findViewById<ImageView>(R.id.bt_arrow).setOnClickListener{
            // The arrow reuses the back button's handler, so both follow the same level-by-level
            // logic.
            requireView().findViewById<Button>(R.id.backBtn).callOnClick()
        }

        requireView().findViewById<Button>(R.id.backBtn).setOnClickListener {
            BaseActivity.setLockTouchUILong()

            // Each branch moves one level up inside the current tab and relabels the button for
            // the level it now shows. For example, in the Artist tab at SONG depth, the stored
            // artist name and ID reload that artist's albums, and the label becomes ArtistStr.
            if (mediaLibraryLoadPosition == PlaceLoad.ARTIST.value && artistTabRoot == PlaceLoad.ALBUM.value) { // from Artist -> Album
                artistSort()
                backBtn.text = resources.getString(R.string.BackStr)
            } else if (mediaLibraryLoadPosition == PlaceLoad.ARTIST.value && artistTabRoot == PlaceLoad.SONG.value) { // from Artist ->Album -> Song
                // The `!!` throws if no artist name or ID has been stored for the Artist slot, so
                // that state must be set before the user reaches song depth.
                val artistName = getArtistName(PlaceLoad.ARTIST.value)!!
                val artistID = getArtistID(PlaceLoad.ARTIST.value)!!
                albumSortArtistWith(artistName, artistID)
                backBtn.text = resources.getString(R.string.ArtistStr)
            } else if (mediaLibraryLoadPosition == PlaceLoad.ALBUM.value && albumTabRoot == PlaceLoad.SONG.value) { // from Album -> Song
                albumSort()
                backBtn.text = resources.getString(R.string.BackStr)
            } else if (mediaLibraryLoadPosition == PlaceLoad.GENRE.value && genreTabRoot == PlaceLoad.ALBUM.value) { // from Genre -> Album
                genreSort()
                backBtn.text = resources.getString(R.string.BackStr)
            } else if (mediaLibraryLoadPosition == PlaceLoad.GENRE.value && genreTabRoot == PlaceLoad.SONG.value) { // from Genre -> Album -> Song
                val genreID = getGenreID(PlaceLoad.GENRE.value)!!
                albumSortGenreWith(genreID)
                backBtn.text = resources.getString(R.string.GenreStr)
            } else if (mediaLibraryLoadPosition == PlaceLoad.PLAYLIST.value && playListTabRoot == PlaceLoad.SONG.value) {
                playlistSort()
                // The error message is hidden here only. Other levels leave its visibility as it
                // is.
                playlist_error_message.visibility = View.GONE
                backBtn.text = resources.getString(R.string.BackStr)
            } else {
                // This is reached at a tab's top level, in the all-songs view, or when the state
                // matches none of the branches. It resets the selected song position and leaves
                // this fragment.
                selectSongPosition = 0
                fragmentManager!!.popBackStack()
            }
        }
    }

    /**
     * 戻ってきた時は前保存した値を使って再描写する.
     */
    override fun onResume() {
        // The list is reloaded on every resume, not only on first creation, so it matches the
        // shared state after returning from another screen.
        super.onResume()
        // 権限を確認
        val readPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        val audioPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)

        // All four permissions must be granted. If any one is missing, the host activity closes
        // instead of showing a list.
        if (readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED &&
                cameraPermission == PackageManager.PERMISSION_GRANTED &&
                audioPermission == PackageManager.PERMISSION_GRANTED) {//All permission granted

            // The tab and depth pick which loader runs. For example, ARTIST at SONG depth reads
            // the album and artist stored in the Artist slot and goes through
            // songSortAlbumGenreWithLast with a null genre. A combination that matches no branch
            // loads nothing.
            if (mediaLibraryLoadPosition == PlaceLoad.PLAYLIST.value) {
                if (playListTabRoot == PlaceLoad.PLAYLIST.value) {
                    playlistSort()
                } else if (playListTabRoot == PlaceLoad.SONG.value) {
                    backBtn.text = resources.getString(R.string.PlaylistStr)
                    // Like the other stored IDs and names read here, this throws if the slot is
                    // empty for the depth being restored.
                    val playlistID = getPlaylistID(PlaceLoad.PLAYLIST.value)!!
                    songSortwithPlaylist(playlistID)
                }
            } else if (mediaLibraryLoadPosition == PlaceLoad.ARTIST.value) {
                if (artistTabRoot == PlaceLoad.ARTIST.value) {
                    artistSort()
                } else if (artistTabRoot == PlaceLoad.ALBUM.value) {
                    backBtn.text = resources.getString(R.string.ArtistStr)
                    val artistName = getArtistName(PlaceLoad.ARTIST.value)!!
                    val artistID = getArtistID(PlaceLoad.ARTIST.value)!!
                    albumSortArtistWith(artistName, artistID)
                } else if (artistTabRoot == PlaceLoad.SONG.value) {
                    backBtn.text = resources.getString(R.string.AlbumStr)
                    val albumName  = getAlbumName(PlaceLoad.ARTIST.value)!!
                    songSortAlbumGenreWithLast(albumName,getArtistName(PlaceLoad.ARTIST.value),null)
                }
            } else if (mediaLibraryLoadPosition == PlaceLoad.SONG.value) {
                songSort()
            } else if (mediaLibraryLoadPosition == PlaceLoad.ALBUM.value) {
                if (albumTabRoot == PlaceLoad.ALBUM.value) {
                    albumSort()
                } else if (albumTabRoot == PlaceLoad.SONG.value) {
                    backBtn.text = resources.getString(R.string.AlbumStr)
                    val albumName  = getAlbumName(PlaceLoad.ALBUM.value)!!
                    songSortAlbumWith(albumName)
                }
            } else if (mediaLibraryLoadPosition == PlaceLoad.GENRE.value) {
                if (genreTabRoot == PlaceLoad.GENRE.value) {
                    genreSort()
                } else if (genreTabRoot == PlaceLoad.ALBUM.value) {
                    backBtn.text = resources.getString(R.string.GenreStr)
                    val genreID = getGenreID(PlaceLoad.GENRE.value)!!
                    albumSortGenreWith(genreID)
                } else if (genreTabRoot == PlaceLoad.SONG.value) {
                    backBtn.text = resources.getString(R.string.AlbumStr)
                    val albumName  = getAlbumName(PlaceLoad.GENRE.value)!!
                    songSortAlbumGenreWithLast(albumName,null,getGenreID(PlaceLoad.GENRE.value))
                }
            }
        } else {//Permission not granted
            activity!!.finish()
        }
    }

    /**
     * Resets the Playlist tab to its top level before loading, which the back button relies on
     * when it leaves playlist songs.
     */
    private fun playlistSort() {

        setPlaylistTabRoot(PlaceLoad.PLAYLIST.value)
        mediaLibraryLoadPosition = PlaceLoad.PLAYLIST.value
        actionbar_title_category.text = resources.getString(R.string.PlaylistStr)
        thread = Thread(PlaylistSortRunnable(this))
        thread!!.start()
    }

    /**
     * The all-songs view has no deeper level, so the tab position is the only state it sets.
     */
    private fun songSort() {
        mediaLibraryLoadPosition = PlaceLoad.SONG.value
        actionbar_title_category.text = resources.getString(R.string.SongStr)
        mediaLibraryLoadPosition = PlaceLoad.SONG.value
        thread = Thread(SongSortTask(this))
        thread!!.start()
    }

    /**
     * Going to a tab's root always sets both the tab position and that tab's depth before the
     * loader thread starts.
     */
    private fun genreSort() {
        mediaLibraryLoadPosition = PlaceLoad.GENRE.value
        genreTabRoot = PlaceLoad.GENRE.value
        actionbar_title_category.text = resources.getString(R.string.GenreStr)
        genreTabRoot = PlaceLoad.GENRE.value
        thread = Thread(GenreSortRunnable(this))
        thread!!.start()
    }

    private fun artistSort() {
        mediaLibraryLoadPosition = PlaceLoad.ARTIST.value
        artistTabRoot = PlaceLoad.ARTIST.value
        actionbar_title_category.text = resources.getString(R.string.ArtistStr)
        thread = Thread(ArtistSortRunnable(this))
        thread!!.start()
    }

    private fun albumSort() {
        mediaLibraryLoadPosition = PlaceLoad.ALBUM.value
        albumTabRoot = PlaceLoad.ALBUM.value
        actionbar_title_category.text = resources.getString(R.string.AlbumStr)
        thread = Thread(AlbumSortRunnable(this))
        thread!!.start()
    }

    /**
     * The drill-down methods change only the tab's depth, not mediaLibraryLoadPosition, so they
     * assume the matching tab is already current.
     */
    internal fun songSortwithPlaylist(playlistID: String) {
        setPlaylistTabRoot(PlaceLoad.SONG.value)
        actionbar_title_category.text = resources.getString(R.string.SongStr)
        thread = Thread(SongSortWithPlaylistTask(this, playlistID))
        thread!!.start()
    }

    internal fun albumSortArtistWith(artistName: String, artistId: Long) {
        artistTabRoot = PlaceLoad.ALBUM.value
        actionbar_title_category.text = resources.getString(R.string.AlbumStr)
        thread = Thread(AlbumSortArtistWithRunnable(this, artistName))
        thread!!.start()
    }

    /**
     * The album name is stored before loading so that onResume can reopen this album's songs.
     */
    internal fun songSortAlbumWith(albumName: String) {
        albumTabRoot = PlaceLoad.SONG.value
        actionbar_title_category.text = resources.getString(R.string.SongStr)
        setAlbumName(PlaceLoad.ALBUM.value, albumName)
        openSongsInAlbum(albumName, null, null)
    }

    internal fun albumSortGenreWith(genreID: String) {
        genreTabRoot = PlaceLoad.ALBUM.value
        actionbar_title_category.text = resources.getString(R.string.AlbumStr)
        thread = Thread(AlbumSortGenreRunnable(this, genreID))
        thread!!.start()
    }

    /**
     * If both names are given, the artist branch takes priority. If both are null, no state is
     * recorded and the album is opened without a filter. Example: artist "A" with album "B" sets
     * the Artist depth to SONG and stores "A" and "B" in the Artist slot.
     */
    internal fun songSortAlbumGenreWithLast(albumName: String, artistName: String?, genreID: String?) {
        when {
            artistName != null -> {
                artistTabRoot = PlaceLoad.SONG.value
                setArtistName(PlaceLoad.ARTIST.value, artistName)
                setAlbumName(PlaceLoad.ARTIST.value, albumName)
            }
            genreID != null -> {
                genreTabRoot = PlaceLoad.SONG.value
                setGenreID(PlaceLoad.GENRE.value, genreID)
                setAlbumName(PlaceLoad.GENRE.value, albumName)
            }
        }

        actionbar_title_category.text = resources.getString(R.string.SongStr)
        openSongsInAlbum(albumName, artistName, genreID)
    }


    /**
     * This is the shared end point for song lists reached from an album. Any of the three filters
     * may be null.
     */
    private fun openSongsInAlbum(albumName: String?, artistName: String?, genreID: String?) {
        thread = Thread(OpenSongsInAlbumRunnable(this, albumName, artistName, genreID))
        thread!!.start()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("CRATE_LOAD", crateLoad)
    }

    /**
     * Clearing the field only drops the reference. It does not interrupt a thread that is already
     * running.
     */
    override fun onPause() {
        super.onPause()
        thread = null
    }

    /**
     * ContentProviderClient.close() exists from API 24 (N). Older platforms need release(), which
     * does the same job.
     */
    fun closeVersionSafe(client: ContentProviderClient) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client.close()
        } else {
            client.release()
        }
    }

    /**
     * 選曲完成で呼び出し元に戻る処理
     * @param filepath track file path
     * @param title track title
     * @param artist track artist
     */
    internal fun finishActivityWithFilepath(filepath: String, title: String, artist: String) {
        // Analytics events are sent before the result is set, with the title passed under the
        // category key.
        FirebaseAnalyticsWrapper.Event.SelectMusic.sendEvent(mapOf("type" to "local"))
        AdjustManager.Event.SelectMusic.sendEvent(mapOf(
            AdjustManager.PARAMETER_KEY_CATEGORY to title,
            AdjustManager.PARAMETER_KEY_ARTIST to artist
        ))
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        val intent = Intent()
        // The track data reaches the caller through ModelManager, not through the result intent,
        // which stays empty.
        ModelManager.setImportData(filepath, title, artist)
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()
    }

    internal fun setRecycleViewScrollListener(view: RecyclerView) {
        // Clearing first keeps repeated calls from stacking several EndlessScrollListeners on the
        // same RecyclerView.
        view.clearOnScrollListeners()
        view.addOnScrollListener(object : EndlessScrollListener() {


            override fun onGetCategoryType(): MusicAdapter.CategoryType {
                // The adapter's current category is read on each call. It throws if mMusicAdapter
                // has not been set.
                return mMusicAdapter!!.categoryType
            }

            override fun onCreate(): Boolean {
                return crateLoad
            }
        })
    }

    companion object {

        /**
         * Creates the fragment with no arguments bundle, because all browsing state comes from
         * SongSelectRootPosition.
         */
        fun newInstance(): MusicLibraryFragment {
            return MusicLibraryFragment()
        }
    }

}
