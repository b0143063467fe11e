package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.widget.Button
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

/**
 * Handles a tap on an album within a genre. Songs are filtered by album and genre with no artist,
 * and the selection is stored under the GENRE slot.
 */
internal class AlbumSortGenreWithListener(private val runnable: AlbumSortGenreWithRunnable) : MusicAdapter.Listener {

    override fun onCellTaped(obj: CustomListData?) {
        BaseActivity.setLockTouchUILong()
        runnable.mFragment.songSortAlbumGenreWithLast(obj!!.albumName!!, null, runnable.mGenreID)
        val placeLoad = SongSelectRootPosition.PlaceLoad.GENRE.value
        SongSelectRootPosition.setAlbumName(placeLoad, obj.albumName!!)
        SongSelectRootPosition.setArtistName(placeLoad, obj.artistName!!)
        SongSelectRootPosition.setGenreID(placeLoad, runnable.mGenreID!!)
        val txt: Button = runnable.mFragment.view!!.findViewById(R.id.backBtn)
        txt.text = runnable.mFragment.resources.getString(R.string.AlbumStr)
    }
}
