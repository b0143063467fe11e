/*
 * Handles a tap on an album in a genre's album list. It asks the runnable's fragment for that
 * album's songs within runnable.genreID, stores album, artist and genre ID under the GENRE place,
 * and sets the back button to the album label.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.widget.Button
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

internal class AlbumSortGenreWithListener(private val runnable: AlbumSortGenreRunnable) : MusicAdapter.Listener {

    override fun onCellTaped(obj: CustomListData?) {
        BaseActivity.setLockTouchUILong()
        runnable.fragment.songSortAlbumGenreWithLast(obj!!.albumName!!, null, runnable.genreID)
        val placeLoad = SongSelectRootPosition.PlaceLoad.GENRE.value
        SongSelectRootPosition.setAlbumName(placeLoad, obj.albumName!!)
        // A null artistName throws here, after the song sort has already been requested.
        SongSelectRootPosition.setArtistName(placeLoad, obj.artistName!!)
        SongSelectRootPosition.setGenreID(placeLoad, runnable.genreID)
        val txt: Button = runnable.fragment.view!!.findViewById(R.id.backBtn)
        txt.text = runnable.fragment.resources.getString(R.string.AlbumStr)
    }
}
