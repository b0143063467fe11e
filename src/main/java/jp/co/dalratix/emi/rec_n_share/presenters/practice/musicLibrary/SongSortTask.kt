/*
 * Loads all music tracks from the device's external audio store, sorted by title, and builds a
 * song list adapter for the fragment's recycle view. run first checks that the fragment still has
 * an activity, then gets a provider client and queries it. It copies each usable row into a
 * CustomListData, then closes the cursor and releases the client. It checks the activity again
 * before building a MusicAdapter, which it stores in fragment.mMusicAdapter. If the query fails
 * partway, the rows already read are still shown.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.app.Activity
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.database.Cursor
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * Runnable that reads the song list and hands it to the fragment; its fields are filled at the
 * start of each run rather than in the constructor.
 */
class SongSortTask (val fragment: MusicLibraryFragment):Runnable{
    private var contentResolver: ContentResolver? = null
    private var provider: ContentProviderClient? = null
    private var listdata: MutableList<CustomListData>? = null

    private var activity: Activity? = null

    override fun run() {
        // The activity is captured first so the run can stop quietly if the fragment has already
        // been detached.
        activity = fragment.activity

        if (null == activity) return

        contentResolver = activity!!.applicationContext.contentResolver
        // acquireContentProviderClient can return null when the provider is unavailable; the let
        // block below is then skipped and nothing is displayed.
        provider = contentResolver!!.acquireContentProviderClient(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)

        provider?.let {
            var cursor: Cursor? = null
            // A fresh list is made on every run, so repeated runs never append to an earlier
            // result.
            listdata = ArrayList()
            try {
                // Only rows with IS_MUSIC set are returned, ordered by title ignoring case, so
                // "apple" sorts before "Banana".
                cursor = it.query(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        android.provider.MediaStore.Audio.AudioColumns.TITLE,
                        android.provider.MediaStore.Audio.ArtistColumns.ARTIST,
                        android.provider.MediaStore.Audio.AlbumColumns.ALBUM,
                        android.provider.MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.AudioColumns.DATA
                    ),
                    android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                    android.provider.MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC"
                )
                // No cursor: leave without touching the list view
                val c = cursor ?: return
                // On an empty cursor moveToFirst returns false; the count check below keeps the
                // do-while loop from reading a missing row.
                c.moveToFirst()
                // Column indexes are looked up once and reused for every row.
                val nameIndex = c.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.TITLE)
                val artistNameIndex = c.getColumnIndex(android.provider.MediaStore.Audio.ArtistColumns.ARTIST)
                val albumNameIndex = c.getColumnIndex(android.provider.MediaStore.Audio.AlbumColumns.ALBUM)
                val filepathIndex = c.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.DATA)
                val songIDIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns._ID)
                val albumIDIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)
                if (c.count != 0) {
                    do {
                        val data = CustomListData()
                        data.setSongName(c.getString(nameIndex))
                        data.setArtistName(c.getString(artistNameIndex))
                        data.setAlbumName(c.getString(albumNameIndex))
                        data.setAbsolutePath(c.getString(filepathIndex))
                        data.setSongID(c.getString(songIDIndex))
                        data.setAlbumID(c.getLong(albumIDIndex))
                        // Tracks with an empty title or empty album name are left out of the list.
                        if (data.getSongName()!!.isNotEmpty() && data.getAlbumName()!!.isNotEmpty()) {
                            (listdata as ArrayList<CustomListData>).add(data)
                        }
                    } while (c.moveToNext())
                }
            } catch (e: SecurityException) {
                // Security and remote failures only print a stack trace; the list keeps whatever
                // rows were added before the failure.
                e.printStackTrace()
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: Exception) {
                // Any other exception is logged under the "Err" tag, and the partial list is still
                // used.
                Log.d("Err", "Fragment Not Found")
            } finally {
                cursor?.close()
                // Runs in finally, so the client is handed to fragment.closeVersionSafe even after
                // the early return on a null cursor.
                fragment.closeVersionSafe(it)
            }

            // The fragment may have been detached during the query, so attachment is checked again
            // before any view is touched.
            if(null == fragment.activity){
                return
            }

            try {
                // If the activity disappears between the check and this call, requireActivity
                // throws and the catch below absorbs it.
                val recyclerView = fragment
                    .requireActivity().findViewById<View>(R.id.recycle) as RecyclerView
                // A_HEADER_MODE and eSong configure the adapter for the title-sorted song view;
                // SongSortListener receives this task so it can handle cell taps.
                fragment.mMusicAdapter = MusicAdapter(
                    fragment.context!!,
                    listdata!!,
                    MusicAdapter.SectionMode.A_HEADER_MODE,
                    MusicAdapter.CategoryType.eSong,
                    recyclerView,
                    SongSortListener(this))
                // Attaching the adapter happens on the main thread in SongSortScrollAction.
                ViewControllerUtility.execOnMainThread(SongSortScrollAction(this, recyclerView))
            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
}
