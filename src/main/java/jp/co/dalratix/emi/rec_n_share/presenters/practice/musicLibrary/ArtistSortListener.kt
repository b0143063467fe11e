/*
 * Handles a tap on an artist row: it asks the fragment to list that artist's albums, saves the
 * artist name and ID under the ARTIST place key, and relabels the back button with the artist
 * string.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.widget.Button
import jp.co.dalratix.emi.rec_n_share.R

class ArtistSortListener internal constructor(private val runnable: ArtistSortRunnable) : MusicAdapter.Listener {
    override fun onCellTaped(customList: CustomListData?) {
        // A null row, name or ID throws NullPointerException here, before anything is saved.
        runnable.fragment.albumSortArtistWith(customList!!.artistName!!, customList.artistID!!)
        //選択したアーティストを保存
        SongSelectRootPosition.setArtistName(SongSelectRootPosition.PlaceLoad.ARTIST.value,customList.artistName!!)
        SongSelectRootPosition.setArtistID(SongSelectRootPosition.PlaceLoad.ARTIST.value,customList.artistID!!)
        //ボタンのテキストを変更
        val backButton = runnable.fragment.requireView().findViewById<Button>(R.id.backBtn)
        backButton.text = runnable.fragment.resources.getString(R.string.ArtistStr)
    }
}
