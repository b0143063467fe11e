/*
 * Queries the media provider for every track that belongs to the genre given by genreID, sorted
 * case-insensitively by album, and turns the rows into CustomListData entries. The cursor and the
 * provider client are both released in finally before any view is touched. The resulting
 * MusicAdapter is built here in N_HEADER_MODE with AlbumSortGenreWithListener and stored in
 * fragment.mMusicAdapter, so the scroll action posted afterwards can pick it up.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.database.Cursor
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

/**
 * Loads the albums of one genre off the main thread, keeping one entry per album name, then builds
 * the adapter and hands it to AlbumSortGenreWithScrollAction on the main thread.
 */
internal class AlbumSortGenreRunnable(
    val fragment: MusicLibraryFragment,
    val genreID: String
) : Runnable {

    override fun run() {
        // A detached fragment has no activity and so no context to reach the provider with, so the
        // run ends without loading anything.
        if (fragment.activity == null) {
            return
        }
        val activity = fragment.activity!!
        val applicationContext = activity.applicationContext
        // If no client can be acquired for the external audio authority, the run ends before any
        // query.
        val client = applicationContext.contentResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                ?: return
        // クラスの配列を生成
        val list = ArrayList<CustomListData>()
        var c: Cursor? = null
        try {
            // genreID must parse as a Long; a value like "abc" throws NumberFormatException, which
            // the generic catch below only logs, leaving the list empty.
            val uri = MediaStore.Audio.Genres.Members.getContentUri("external",this.genreID.toLong())

            val projection = arrayOf(MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Artists.ARTIST)

            //取得対象（今回はアルバム）
            var nameColumnId: String? = MediaStore.Audio.Media.ALBUM

            var selection: String? = null
            var selectionArgs: Array<String>? = null
            // The query returns one row per track, so an album with 10 tracks in this genre yields
            // 10 rows that the loop below collapses to one entry.
            c = client.query(
                uri, // 取得先URI
                projection, // 取得する列名
                selection, // 条件式(WHERE句)
                selectionArgs, // 条件式の補完値(WHERE句のパラメータ値)
                nameColumnId + " COLLATE NOCASE ASC" // 並び順(ORDER BY)
            )

            // Returning inside try still runs the finally block, so the client is released.
            if (c == null) return


            c!!.moveToFirst()
            if (c!!.getCount() != 0) {
                // In a Kotlin do-while, continue jumps to the moveToNext() condition, so skipped
                // rows still advance the cursor and the loop ends after the last row.
                do {

                    var data: CustomListData? = CustomListData()
                    data!!.albumName = c!!.getString(c!!.getColumnIndex(MediaStore.Audio.Media.ALBUM))

                    //データが空
                    if (data.albumName!!.isEmpty()) continue

                    //被っている場合は割愛
                    var isExist: Boolean = false
                    // Linear scan over the entries kept so far; the match is case-sensitive, so
                    // "Best" and "best" become two entries.
                    for (subData in list) {
                        if ((subData.albumName).equals(data.albumName!!,ignoreCase = false)) {
                            isExist = true
                        }
                    }
                    if (isExist) continue

                    // Only the first row kept for an album name supplies its album ID and artist,
                    // so for an album with tracks by several artists the one shown is whichever
                    // row the query returned first.
                    data.albumID = c!!.getLong(c!!.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                    data.artistName = c!!.getString(c!!.getColumnIndex(MediaStore.Audio.Artists.ARTIST))
                    data.albumName = c!!.getString(c!!.getColumnIndex(MediaStore.Audio.Media.ALBUM))

                    // 登録
                    list.add(data)

                } while (c!!.moveToNext())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other failure is only logged; the rows collected before it are still shown
            // below.
            Log.d("Err", "Fragment Not Found")
        } finally {
            c?.close()
            this.fragment.closeVersionSafe(client)
        }


        // The fragment can detach while the query runs, so the activity is checked again before
        // views are looked up.
        if (this.fragment.activity == null) {
            return
        }

        //リスト表示
        try {
            val recycleView = fragment.requireActivity().findViewById<View>(R.id.recycle) as RecyclerView

            // The adapter is only stored on the fragment here; attaching it to the recycle view is
            // left to AlbumSortGenreWithScrollAction.
            fragment.mMusicAdapter =
                MusicAdapter(
                    fragment.context!!,
                    list,
                    MusicAdapter.SectionMode.N_HEADER_MODE,
                    MusicAdapter.CategoryType.eAlbum,
                    recycleView,
                    AlbumSortGenreWithListener(this)
                )
            //スレッドを変更し実装
            ViewControllerUtility.execOnMainThread(AlbumSortGenreWithScrollAction(this,recycleView))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
