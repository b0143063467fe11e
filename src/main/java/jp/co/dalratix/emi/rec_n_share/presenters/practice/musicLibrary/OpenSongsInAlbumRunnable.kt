/*
 * Loads the songs of one album from the device's MediaStore audio table, optionally narrowed to
 * one artist or one genre, and shows them as a song list in the fragment's RecyclerView. run()
 * builds a selection from the constructor arguments, queries through a content-provider client,
 * and copies each usable row into CustomListData. It then builds a MusicAdapter, stores it in the
 * fragment's mMusicAdapter, and hands the view changes to ViewControllerUtility.execOnMainThread.
 * There the adapter is attached and the saved scroll for the artist, genre or album tab is
 * restored. Tapping a song closes the screen with that song's file path.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.Context
import android.database.Cursor
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

class OpenSongsInAlbumRunnable(
        private val fragment: MusicLibraryFragment,
        private val albumName: String?,
        private val artistName: String?,
        private val genreID: String?
) : Runnable {
    /**
     * Returns early when the fragment has no activity, since both the content resolver and the
     * view lookup need one.
     */
    override fun run() {
        if (fragment.activity == null) {
            return
        }
        val appContext: Context? = fragment.activity?.applicationContext
        var songsCursor: Cursor? = null
        // When no client can be acquired, the whole method does nothing and the list stays as it
        // was.
        val client = appContext!!.contentResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        if (client != null) {
            var selection: String? = null
            // Holds the selection arguments in placeholder order, with the album always first.
            val argsList = ArrayList<String?>()
            argsList.add(albumName)
            val selectionArgs: Array<String?>
            when {
                // Artist takes priority over genre. argsList holds two entries here, so the artist
                // clause is chosen. For example, album "X" and artist "Y" give the args ["X","Y"]
                // with "album=? and artist=? and is_music != 0".
                artistName != null -> {
                    argsList.add(artistName)
                    selectionArgs = argsList.toTypedArray()
                    when (argsList.size) {
                        1 -> {
                            selection = "album=? and is_music != 0"
                        }
                        2 -> {
                            if (artistName != null) {
                                selection = "album=? and artist=? and is_music != 0"
                            } else if (genreID != null) {
                                selection = "album=? and _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?) and is_music != 0"
                            }
                        }
                    }
                }
                // Only reached when artistName is null. With two args the genre clause matches
                // songs whose _id appears in audio_genres_map for that genre_id.
                genreID != null -> {
                    argsList.add(genreID)
                    selectionArgs = argsList.toTypedArray()
                    when (argsList.size) {
                        1 -> {
                            selection = "album=? and is_music != 0"
                        }
                        2 -> {
                            if (artistName != null) {
                                selection = "album=? and artist=? and is_music != 0"
                            } else if (genreID != null) {
                                selection = "album=? and _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?) and is_music != 0"
                            }
                        }
                    }
                }
                else -> {
                    selectionArgs = argsList.toTypedArray()
                    selection = "album=?"
                }
            }

            // Safe to clear because toTypedArray already copied the entries into selectionArgs.
            argsList.clear()
            val customListArray = ArrayList<CustomListData>()
            try {
                val selectColumn = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID)
                // Sorts by title in ascending order, ignoring case.
                val orderString = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC"
                songsCursor = client.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectColumn, selection, selectionArgs, orderString)
                // Returning here still runs the finally block, so the client is released.
                if (songsCursor == null) {
                    return
                }
                // The count check guards the loop, so an empty result leaves customListArray empty
                // and an empty list is still shown.
                songsCursor.moveToFirst()
                if (songsCursor.count != 0) {
                    while (true) {
                        val customListData = CustomListData()
                        customListData.songName = songsCursor.getString(songsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                        customListData.artistName = songsCursor.getString(songsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                        customListData.albumName = songsCursor.getString(songsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))
                        customListData.absolutePath = songsCursor.getString(songsCursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                        customListData.songID = songsCursor.getString(songsCursor.getColumnIndex(MediaStore.Audio.Media._ID))
                        customListData.albumID = songsCursor.getLong(songsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                        // Rows with an empty title, artist or album are skipped. A null value in
                        // any of them makes the !! throw, which lands in the generic catch below
                        // and ends the loop with the rows gathered so far.
                        if (customListData.songName!!.isNotEmpty() && customListData.artistName!!.isNotEmpty() && customListData.albumName!!.isNotEmpty()) {
                            customListArray.add(customListData)
                        }
                        if (!songsCursor.moveToNext()) {
                            break
                        }
                    }
                }

            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: Exception) {
                Log.d("Err", "Fragment Not Found")
            } finally {
                songsCursor?.close()
                fragment.closeVersionSafe(client)
            }

            // Checked again because the fragment may have lost its activity while the query ran.
            if (fragment.activity == null) {
                return
            }

            try {
                val rootView: RecyclerView = fragment.requireActivity().findViewById(R.id.recycle) as RecyclerView
                // The adapter is built off the view block and published through the fragment,
                // where the scroll listener and other code can reach it.
                fragment.mMusicAdapter = MusicAdapter(fragment.context!!,
                        customListArray,
                        MusicAdapter.SectionMode.N_HEADER_MODE,
                        MusicAdapter.CategoryType.eSong,
                        rootView,
                        object : MusicAdapter.Listener {
                            override fun onCellTaped(customList: CustomListData?) {
                                // Locks touch input before leaving, and passes an empty path when
                                // the song has no file path.
                                BaseActivity.setLockTouchUILong()
                                fragment.finishActivityWithFilepath(customList!!.absolutePath ?: "", customList.songName!!, customList.artistName!!)
                            }
                        })

                ViewControllerUtility.execOnMainThread {
                    rootView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                    rootView.adapter = fragment.mMusicAdapter

                    fragment.setRecycleViewScrollListener(rootView)

                    // Chooses which tab's saved scroll to restore using the same priority as the
                    // filter: artist, then genre, then album. The PlaceLoad.SONG key gives the
                    // item position, or -1 when none is saved. That key plus OFFSET_JUDGMENT gives
                    // the pixel offset, or 0 when none is saved. crateLoad is cleared once the
                    // list is placed.
                    if (artistName != null) {
                        Log.d(fragment.LogTag, "Artist Songs pos: ${SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value)}")
                        rootView.scrollToPosition(SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value) ?: -1)
                        rootView.scrollBy(0, SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
                        fragment.crateLoad = false
                    } else if (genreID != null) {
                        Log.d(fragment.LogTag, "Genre Songs pos: ${SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value)}")
                        rootView.scrollToPosition(SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value) ?: -1)
                        rootView.scrollBy(0, SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
                        fragment.crateLoad = false
                    } else {
                        Log.d(fragment.LogTag, "Album Songs pos: ${SongSelectRootPosition.getAlbumTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value)}")
                        rootView.scrollToPosition(SongSelectRootPosition.getAlbumTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value) ?: -1)
                        rootView.scrollBy(0, SongSelectRootPosition.getAlbumTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
                        fragment.crateLoad = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
