/*
 * Builds the album list for one artist. It queries the device's audio media table for rows whose
 * artist equals mArtistName, sorted by album name ignoring case, and keeps one entry per album
 * name. The entries go into a new MusicAdapter stored on the fragment, which is bound to the
 * fragment's recycle list on the main thread, together with a saved scroll position. Tapping an
 * album asks the fragment for that album's songs, records album and artist under the ARTIST place,
 * and relabels the back button.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.RemoteException
import android.provider.MediaStore
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility
import timber.log.Timber

internal class AlbumSortArtistWithRunnable(private val mFragment: MusicLibraryFragment,
                                           private val mArtistName: String) : Runnable {

    /**
     * Here start the execution of this class using this function.
     */
    override fun run() {

        // Returns quietly if the fragment is no longer attached, so nothing is loaded and
        // crateLoad is left unchanged.
        mFragment.activity ?: return
        val context: Context = mFragment.context ?: return
        val contentResolver: ContentResolver = context.contentResolver ?: return
        // The finally block below releases the client through the fragment's closeVersionSafe on
        // every path after this point, including the early return on a null cursor.
        val localContentProviderClient: ContentProviderClient? =
            contentResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        localContentProviderClient ?: return

        // Passed as a bound argument to the artist=? selection, so the artist name is matched
        // exactly and not spliced into the SQL text.
        val selectionArgs = arrayOf(mArtistName)
        val items: MutableList<CustomListData> = mutableListOf()
        var localCursor: Cursor? = null
        try {
            localCursor = localContentProviderClient.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf("album", "album_id", "artist"), "artist=?",
                    selectionArgs,
                    "album COLLATE NOCASE ASC"
            )
            localCursor ?: return

            // moveToFirst runs before the count check; with zero rows the loop is skipped and an
            // empty list is still bound below.
            localCursor.moveToFirst()
            if (localCursor.count != 0) {
                do {
                    val customListData = CustomListData()
                    customListData.albumName =
                            localCursor.getString(localCursor.getColumnIndex("album"))
                    // Rows with an empty album name are skipped, and continue in this do-while
                    // still reaches moveToNext. A null album makes the !! throw; the general catch
                    // logs it and keeps only the items gathered so far.
                    if (customListData.albumName!!.isEmpty()) {
                        continue
                    }
                    // A linear scan keeps each album name once, however many tracks carry it. The
                    // match is case-sensitive, so tracks tagged Blue, blue, Blue give two entries.
                    var isOverlap = false
                    for (i in items) {
                        if (i.albumName.equals(customListData.albumName)) {
                            isOverlap = true
                        }
                    }
                    if (!isOverlap) {
                        // The ID and artist are taken from the first row seen for each album name.
                        customListData.albumID =
                                localCursor.getLong(localCursor.getColumnIndex("album_id"))
                        customListData.artistName =
                                localCursor.getString(localCursor.getColumnIndex("artist"))
                        items.add(customListData)
                    }
                } while (localCursor.moveToNext())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            Timber.d("MusicLibrary ${e.message}")
        } finally {
            localCursor?.close()
            mFragment.closeVersionSafe(localContentProviderClient)
        }
        // Checked again because the fragment may have been detached while the query ran.
        mFragment.activity ?: return

        try {
            val songsListView: RecyclerView = mFragment.requireActivity().findViewById(R.id.recycle)
            // context!! throws if the fragment lost its context after the check above; the catch
            // at the end prints the error and the list is not rebound.
            mFragment.mMusicAdapter = MusicAdapter(mFragment.context!!, items,
                MusicAdapter.SectionMode.N_HEADER_MODE,
                MusicAdapter.CategoryType.eAlbum,
                songsListView,
                object : MusicAdapter.Listener {
                    override fun onCellTaped(obj: CustomListData?) {
                        BaseActivity.setLockTouchUILong()
                        mFragment.songSortAlbumGenreWithLast(obj!!.albumName!!, obj.artistName, null)
                        // Album and artist are stored only after the song sort has been requested,
                        // so a null artistName throws at !! after that request is already made.
                        val placeLoad = SongSelectRootPosition.PlaceLoad.ARTIST.value
                        SongSelectRootPosition.setAlbumName(placeLoad, obj.albumName!!)
                        SongSelectRootPosition.setArtistName(placeLoad, obj.artistName!!)
                        val txt: Button = mFragment.view!!.findViewById(R.id.backBtn)
                        txt.text = mFragment.resources.getString(R.string.AlbumStr)
                    }
                })
            // The block is posted to the main thread and reads mFragment.mMusicAdapter when it
            // runs.
            ViewControllerUtility.execOnMainThread {
                songsListView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                songsListView.adapter = mFragment.mMusicAdapter
                mFragment.setRecycleViewScrollListener(songsListView)
                // Restores the artist tab's item index stored under the ALBUM place, then the
                // pixel offset stored under ALBUM plus OFFSET_JUDGMENT; -1 and 0 are used when
                // nothing is stored.
                songsListView.scrollToPosition(
                    SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value) ?: -1
                )
                songsListView.scrollBy(0,
                    SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0
                )
                // Cleared only after the list is bound; the early returns above leave it
                // unchanged.
                mFragment.crateLoad = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
