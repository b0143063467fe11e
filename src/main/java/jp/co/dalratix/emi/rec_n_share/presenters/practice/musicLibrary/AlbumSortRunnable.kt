/*
 * Builds the full album list. It queries the device's album table, sorted by album name ignoring
 * case, and keeps one entry per album and artist pair. The entries go into a new MusicAdapter
 * stored on the fragment, which is bound to the recycle list on the main thread with the album
 * tab's saved scroll position. Tapping an album asks the fragment for its songs and records album,
 * artist and the row ID under the ALBUM place.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * This class represents runnable object for album sort operation.
 * This class sorts albums list of current song sort state.
 * @param[mFragment] represent musicLibraryFragment instance
 */
internal class AlbumSortRunnable(private val mFragment: MusicLibraryFragment) : Runnable {

    /**
     * Here start the execution of this class using this function.
     */
    override fun run() {

        // Stops with nothing loaded, and crateLoad unchanged, if the fragment has no activity.
        val activity = mFragment.activity ?: return

        val context: Context = activity.applicationContext
        val contentResolver: ContentResolver = context.contentResolver
        // The finally block releases the client on every path after this point, including the
        // early return on a null cursor.
        val localContentProviderClient: ContentProviderClient? =
            contentResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        localContentProviderClient ?: return

        val items: MutableList<CustomListData> = mutableListOf()
        var localCursor: Cursor? = null
        try {
            localCursor = localContentProviderClient.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, arrayOf("artist", "album", "_id"), null, null,
                "album COLLATE NOCASE ASC"
            )
            localCursor ?: return

            localCursor.moveToFirst()
            if (localCursor.count != 0) {
                do {
                    val customListData = CustomListData()
                    customListData.artistName =
                        localCursor.getString(localCursor.getColumnIndex("artist"))
                    customListData.albumName =
                        localCursor.getString(localCursor.getColumnIndex("album"))
                    // Rows missing either artist or album text are skipped, and continue in this
                    // do-while still advances with moveToNext. A null value throws at !!, and the
                    // scan ends with the items gathered so far.
                    if (customListData.artistName!!.isEmpty() || customListData.albumName!!.isEmpty()) {
                        continue
                    }
                    // An entry counts as a duplicate only when both album and artist match
                    // exactly. Two artists with an album called Live stay separate, while the same
                    // pair seen twice keeps only its first row.
                    var isOverlap = false
                    for (i in items) {
                        if (i.albumName.equals(customListData.albumName)
                                && i.artistName.equals(customListData.artistName)) {
                            isOverlap = true
                        }
                    }
                    if (!isOverlap) {
                        customListData.albumID =
                            localCursor.getLong(localCursor.getColumnIndex("_id"))
                        // genreID holds the same album row _id as albumID, as a string, and the
                        // tap handler passes it to setGenreID.
                        customListData.genreID = localCursor.getLong(localCursor.getColumnIndex("_id")).toString()
                        items.add(customListData)
                    }
                } while (localCursor.moveToNext())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other failure, including a null column value, ends the scan with only this log
            // line.
            Log.d("Err", "Fragment Not Found")
        } finally {
            localCursor?.close()
            mFragment.closeVersionSafe(localContentProviderClient)
        }
        // Checked again because the fragment may have detached during the query.
        mFragment.activity ?: return

        try {
            val songsListView: RecyclerView = mFragment.requireActivity().findViewById(R.id.recycle)
            // context!! throws if the fragment lost its context after the check above; the outer
            // catch prints the error and the list is not rebound.
            mFragment.mMusicAdapter = MusicAdapter(mFragment.context!!, items,
                    MusicAdapter.SectionMode.A_HEADER_MODE,
                    MusicAdapter.CategoryType.eAlbum,
                    songsListView,
                    object : MusicAdapter.Listener {
                        override fun onCellTaped(obj: CustomListData?) {
                            BaseActivity.setLockTouchUILong()
                            // Only the album name drives the song sort; artist and row ID are just
                            // recorded in SongSelectRootPosition.
                            mFragment.songSortAlbumWith(obj!!.albumName!!)
                            val placeLoad = SongSelectRootPosition.PlaceLoad.ALBUM.value
                            SongSelectRootPosition.setAlbumName(placeLoad, obj.albumName!!)
                            SongSelectRootPosition.setArtistName(placeLoad, obj.artistName!!)
                            SongSelectRootPosition.setGenreID(placeLoad, obj.genreID!!)
                            val txt: Button = mFragment.view!!.findViewById(R.id.backBtn)
                            txt.text = mFragment.resources.getString(R.string.AlbumStr)
                        }
                    })

            // Views are updated on the main thread, and the adapter is read from mFragment when
            // this block runs.
            ViewControllerUtility.execOnMainThread {
                songsListView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                songsListView.adapter = mFragment.mMusicAdapter
                mFragment.setRecycleViewScrollListener(songsListView)
                // Restores the item index stored for the album tab under the ALBUM place, then the
                // pixel offset under ALBUM plus OFFSET_JUDGMENT; -1 and 0 are used when none is
                // stored.
                songsListView.scrollToPosition(
                    SongSelectRootPosition.getAlbumTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value) ?: -1
                )
                songsListView.scrollBy(0,
                    SongSelectRootPosition.getAlbumTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0
                )
                // Cleared only after binding; the early returns above leave it unchanged.
                mFragment.crateLoad = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
