/*
 * Builds the genre tab: it queries genres sorted case-insensitively by name, keeping only genres
 * that contain music, and for each row records name, ID and the first album ID from
 * MediaLibraryReader, dropping blank names. Cursor and client are released in finally before any
 * UI work. A MusicAdapter in N_HEADER_MODE wired to GenreSortListener is stored on the fragment,
 * then a block run through execOnMainThread attaches it in a single column, restores the saved
 * scroll position and offset, and clears crateLoad.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.provider.MediaStore
import android.os.RemoteException
import android.database.Cursor
import android.util.Log
import android.view.View
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

internal class GenreSortRunnable(val fragment: MusicLibraryFragment) : Runnable {

    override fun run() {
        // Without an activity there is no context for the provider, so nothing is loaded.
        if (fragment.activity == null) {
            return
        }
        val activity = fragment.activity!!
        val applicationContext = activity.applicationContext
        // A null client ends the run before any query.
        val client = applicationContext.contentResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                ?: return
        // クラスの配列を生成
        val list = java.util.ArrayList<CustomListData>()
        var c: Cursor? = null
        try {
            val uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID)
            //取得対象（今回はジャンル）
            var nameColumnId: String? = MediaStore.Audio.Genres.NAME

            // Keeps only genres that have at least one member in audio_meta with is_music != 0, so
            // a genre holding only non-music audio is not listed; it refers to the provider's
            // tables audio_genres, audio_genres_map and audio_meta by name.
            val selection =
                "audio_genres." + MediaStore.Audio.Genres._ID + " in (" + "select audio_genres_map.genre_id from audio_genres_map where audio_genres_map.audio_id in " + "(select audio_meta._id from audio_meta where audio_meta.is_music != 0))"
            val selectionArgs: Array<String>? = null

            c = client.query(
                uri,
                projection, selection, selectionArgs, "$nameColumnId COLLATE NOCASE ASC"
            )

            // The early return still runs finally, releasing the client.
            if (c == null) return

            c.moveToFirst()
            // １つ以上存在する
            if (c.count != 0) {
                // continue in this do-while jumps to moveToNext(), so a skipped row still advances
                // the cursor.
                do {
                    val data = CustomListData()
                    data.genreName = c.getString(c.getColumnIndex(MediaStore.Audio.Genres.NAME))
                    data.genreID = c.getString(c.getColumnIndex(MediaStore.Audio.Genres._ID))
                    val mediaReader = MediaLibraryReader()
                    // Each genre row costs one MediaLibraryReader lookup, made before the
                    // blank-name check below.
                    data.albumID = mediaReader.getFirstAlbumIdOfGenre(fragment.context!!, data.genreID!!)
                    // A blank name drops the row; a null name throws, and the generic catch ends
                    // the loop with the genres read so far.
                    if (data.genreName!!.isEmpty()) continue
                    // 登録
                    list.add(data)
                } while (c.moveToNext())
            }

        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            Log.d("Err", "Fragment Not Found")
        } finally {
            c?.close()
            this.fragment.closeVersionSafe(client)
        }

        //ジャンルタブをタップ時のリスナーを設定
        val genreSortTabListener = GenreSortListener(this)

        // Rechecked because the fragment can detach while the query runs.
        if (fragment.activity == null) {
            return
        }
        try {
            val recycleView = fragment.requireActivity().findViewById<View>(R.id.recycle) as RecyclerView
            fragment.mMusicAdapter = MusicAdapter(
                fragment.context!!,
                list,
                MusicAdapter.SectionMode.N_HEADER_MODE,
                MusicAdapter.CategoryType.eGenre,
                recycleView,
                genreSortTabListener
            )


            //スレッドを変更し実装
            ViewControllerUtility.execOnMainThread{
                //グリッドビューでなく、1列に表示
                recycleView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                recycleView.adapter = this.fragment.mMusicAdapter
                fragment.setRecycleViewScrollListener(recycleView)
                //スクロール処理
                //保存されたスクロールに変更
                var genreTabLastScrollPosition = SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.GENRE.value)
                // With no saved state, the position falls back to -1 and the offset below to 0.
                genreTabLastScrollPosition = genreTabLastScrollPosition ?: -1
                recycleView.scrollToPosition(genreTabLastScrollPosition)
                // The offset is stored under the GENRE key plus OFFSET_JUDGMENT and applied as a
                // vertical scrollBy in pixels after scrollToPosition.
                var genreTabLastOffsetScrollPosition = SongSelectRootPosition.getGenreTabScrollPosition(
                    SongSelectRootPosition.PlaceLoad.GENRE.value+
                            SongSelectRootPosition.OFFSET_JUDGMENT)
                genreTabLastOffsetScrollPosition = genreTabLastOffsetScrollPosition ?:0
                recycleView.scrollBy(0,genreTabLastOffsetScrollPosition)
                // crateLoad is cleared only after the adapter and the scroll state are in place.
                fragment.crateLoad = false
            }


        } catch (e: Exception) {
            // A missing recycle view, a failed cast or a null context is printed, and the tab
            // keeps its previous adapter.
            e.printStackTrace()
        }

    }

}
