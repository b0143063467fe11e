/*
 * Builds the artist tab: it queries all artists sorted case-insensitively by name, and for each
 * row records name, ID and the first album ID found by MediaLibraryReader, dropping blank names.
 * Cursor and provider client are released in finally, then a MusicAdapter in A_HEADER_MODE wired
 * to ArtistSortListener is stored on the fragment. A block run through execOnMainThread attaches
 * it to the recycle view in a single column, restores the saved scroll position and offset, and
 * clears the fragment's crateLoad flag.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.provider.MediaStore
import android.database.Cursor
import android.os.RemoteException
import android.util.Log
import android.view.View
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

internal class ArtistSortRunnable(val fragment: MusicLibraryFragment) : Runnable {

    override fun run() {
        // Without an activity there is no context for the provider, so nothing is loaded or shown.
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
            val uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists._ID
            )

            //取得対象（今回はアーティスト）
            var nameColumnId: String? = MediaStore.Audio.Artists.ARTIST

            var selection: String? = null
            var selectionArgs: Array<String>? = null
            c = client.query(
                uri, // 取得先URI
                projection, // 取得する列名
                selection, // 条件式(WHERE句)
                selectionArgs, // 条件式の補完値(WHERE句のパラメータ値)
                nameColumnId + " COLLATE NOCASE ASC" // 並び順(ORDER BY)
            )

            // The early return still runs finally, releasing the client.
            if (c == null) return

            c.moveToFirst()
            if (c!!.getCount() != 0) {
                // continue in this do-while jumps to moveToNext(), so a skipped row still advances
                // the cursor.
                do {
                    val data = CustomListData()
                    data.artistName = c!!.getString(c!!.getColumnIndex(MediaStore.Audio.Artists.ARTIST))
                    data.artistID = c!!.getLong(c!!.getColumnIndex(MediaStore.Audio.Artists._ID))
                    data.genreID = c!!.getLong(c!!.getColumnIndex(MediaStore.Audio.Artists._ID)).toString()
                    // Each artist row triggers its own MediaLibraryReader lookup, so with 200
                    // artists the loop makes 200 album queries on top of the artist query.
                    val mediaReader = MediaLibraryReader()
                    // fragment.context!! throws if the fragment detaches mid-loop; the generic
                    // catch logs it and the artists read so far are kept.
                    data.albumID = mediaReader.getFirstAlbumIdOfArtist(fragment.context!!, data.artistName.toString())

                    //空の場合は割愛する
                    if (data.artistName!!.isEmpty()) continue

                    // 登録
                    list.add(data)

                } while (c!!.moveToNext())
            }

        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other exception is only logged; the list keeps what was read before it.
            Log.d("Err", "Fragment Not Found")
        } finally {
            c?.close()
            this.fragment.closeVersionSafe(client)
        }

        // Rechecked because the fragment can detach while the query runs.
        if (fragment.activity == null) {
            return
        }

        //リスト表示
        try {
            val recycleView = fragment.requireActivity().findViewById<View>(R.id.recycle) as RecyclerView
            fragment.mMusicAdapter = MusicAdapter(
                fragment.context!!,
                list,
                MusicAdapter.SectionMode.A_HEADER_MODE,
                MusicAdapter.CategoryType.eArtist,
                recycleView,
                ArtistSortListener(this)
            )

            //スレッドを変更し実装
            ViewControllerUtility.execOnMainThread{
                //グリッドビューでなく、1列に表示
                recycleView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                recycleView.adapter = this.fragment.mMusicAdapter
                fragment.setRecycleViewScrollListener(recycleView)
                //スクロール処理
                //保存されたスクロールに変更
                var artistTabLastScrollPosition = SongSelectRootPosition.getArtistTabScrollPosition(SongSelectRootPosition.PlaceLoad.ARTIST.value)
                // With no saved state, the position falls back to -1 and the offset below to 0.
                artistTabLastScrollPosition = artistTabLastScrollPosition ?: -1
                recycleView.scrollToPosition(artistTabLastScrollPosition)
                // A second value is stored under the ARTIST key plus OFFSET_JUDGMENT and is
                // applied as a vertical scrollBy in pixels after scrollToPosition has moved to the
                // saved row.
                var artistTabLastOffsetScrollPosition = SongSelectRootPosition.getArtistTabScrollPosition(
                    SongSelectRootPosition.PlaceLoad.ARTIST.value+
                            SongSelectRootPosition.OFFSET_JUDGMENT)
                artistTabLastOffsetScrollPosition = artistTabLastOffsetScrollPosition ?:0
                recycleView.scrollBy(0,artistTabLastOffsetScrollPosition)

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
