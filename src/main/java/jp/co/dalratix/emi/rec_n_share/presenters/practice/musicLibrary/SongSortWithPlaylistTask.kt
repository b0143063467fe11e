/*
 * Shows the songs of one playlist, given by its ID, in the fragment's recycle view. run queries
 * the playlist's members through the content resolver. For each member it reads the title, artist
 * and album, and looks up the file path and album ID from the member's source ID. It then builds a
 * MusicAdapter whose tap handler passes the chosen file back to the fragment. On the main thread
 * it attaches the adapter, restores the saved scroll position and clears the loading flag. When no
 * rows were kept, it shows a playlist error message instead.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.app.Activity
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore.Audio.AudioColumns
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * The playlist ID is placed directly into the content URI path; the cursor and list are fields
 * that are filled anew on each run.
 */
internal class SongSortWithPlaylistTask (
    private val fragment: MusicLibraryFragment, private val playlistID: String
    ):Runnable{
    private var activity: Activity? = null
    private var contentResolver:ContentResolver? = null
    private var cursor: Cursor? = null
    private var listdata: MutableList<CustomListData>? = null

    override fun run() {
        activity = fragment.activity
        if (null == activity) return

        contentResolver = activity!!.applicationContext.contentResolver
        // If the resolver is missing, the run ends without touching the view.
        contentResolver?:return

        // Builds a content URI for the members of the playlist named by playlistID.
        val uri_play = Uri.parse("content://com.google.android.music.MusicContent/playlists/" +
                playlistID + "/members"
        )
        listdata = ArrayList()
        try {
            // No selection and no sort order are passed, so the rows arrive in the provider's own
            // order.
            cursor = contentResolver!!.query(
                uri_play,
                arrayOf(
                    android.provider.MediaStore.Audio.AudioColumns.TITLE,
                    android.provider.MediaStore.Audio.ArtistColumns.ARTIST,
                    android.provider.MediaStore.Audio.AlbumColumns.ALBUM,
                    "SourceId"
                ), null, null, null
            )
            // A null cursor ends the run here; the error message below is then never shown,
            // because that code is not reached.
            cursor?: return
            cursor!!.moveToFirst()
            if (cursor!!.count != 0) {
                do {
                    val data = CustomListData()
                    val title_colum_number = cursor!!.getColumnIndex(AudioColumns.TITLE)
                    val artist_colum_number = cursor!!.getColumnIndex(AudioColumns.ARTIST)
                    val album_colum_number = cursor!!.getColumnIndex(AudioColumns.ALBUM)
                    // The column indexes are the same for every row, but they are looked up again
                    // on each pass.
                    val target_id_number = cursor!!.getColumnIndex("SourceId")

                    data.setSongName(cursor!!.getString(title_colum_number))
                    data.setArtistName(cursor!!.getString(artist_colum_number))
                    data.setAlbumName(cursor!!.getString(album_colum_number))

                    // The source ID is read as a number and used three ways: as the song ID, and
                    // as the key for two separate MediaLibraryReader lookups of the path and the
                    // album ID.
                    val target_id = cursor!!.getLong(target_id_number)
                    data.setSongID(target_id.toString())

                    data.setAbsolutePath( MediaLibraryReader().getAbsolutePathBySongId(fragment.context!!, target_id))
                    data.setAlbumID( MediaLibraryReader().getAlbumIdBySongId(fragment.context!!, target_id))

                    // As in the full song list, members with an empty title or album name are
                    // skipped.
                    if (data.getSongName()!!.isNotEmpty() && data.getAlbumName()!!.isNotEmpty()) {
                        (listdata as ArrayList<CustomListData>).add(data)
                    }
                } while (cursor!!.moveToNext())
            }
        } catch (e: SecurityException) {
        } catch (e: Exception) {
            Log.d("Err", "Fragment Not Found")
        } finally {
            cursor?.close()
        }

        // The fragment may have been detached while querying, so it is checked again before any
        // view is used.
        if (null == fragment.activity) return

        try {
            val recyclerView = fragment
                .requireActivity().findViewById<View>(R.id.recycle) as RecyclerView
            // N_HEADER_MODE is used here, unlike the A_HEADER_MODE of the title-sorted list.
            fragment.mMusicAdapter = MusicAdapter(
                fragment.context!!,
                listdata!!,
                MusicAdapter.SectionMode.N_HEADER_MODE,
                MusicAdapter.CategoryType.eSong,
                recyclerView,
                object : MusicAdapter.Listener {
                    // Locks touch input for a long period, then asks the fragment to finish with
                    // the chosen track.
                    override fun onCellTaped(customList: CustomListData?) {
                        //画面ロック
                        BaseActivity.setLockTouchUILong()
                        // A null path is turned into an empty string, so the fragment still
                        // receives the song name and artist.
                        val filepath = if (null != customList!!.getAbsolutePath())
                            customList.getAbsolutePath()
                        else ""
                        fragment.finishActivityWithFilepath(
                            filepath!!,
                            customList.getSongName()!!,
                            customList.getArtistName()!!
                        )
                    }
                })

            // Attaching the adapter and scrolling must happen on the main thread, because they
            // change the view.
            ViewControllerUtility.execOnMainThread {
                recyclerView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                recyclerView.adapter = fragment.mMusicAdapter
                fragment.setRecycleViewScrollListener(recyclerView)
                // Restores the saved item position for the SONG tab, or -1 when none is stored.
                recyclerView.scrollToPosition(SongSelectRootPosition.getPlaylistTabScrollPosition(
                    SongSelectRootPosition.PlaceLoad.SONG.value
                ) ?: -1)
                // The pixel offset is stored under the SONG key plus OFFSET_JUDGMENT; for example,
                // position 12 with offset 40 shows item 12, then scrolls down 40 pixels.
                recyclerView.scrollBy(0, SongSelectRootPosition.getPlaylistTabScrollPosition(
                    SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
                // Clears fragment.crateLoad once the list has been attached.
                fragment.crateLoad = false
            }
            // An empty list here means the playlist had no usable rows or the query failed
            // partway.
            if (listdata!!.size <= 0) {
                ViewControllerUtility.execOnMainThread {
                    fragment.view!!.findViewById<View>(R.id.playlist_error_message).visibility = View.VISIBLE
                    (fragment.view!!.findViewById<View>(R.id.playlist_error_message) as TextView).text = fragment.resources.getString(R.string.PlayListReadErrorMessage)
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
}
