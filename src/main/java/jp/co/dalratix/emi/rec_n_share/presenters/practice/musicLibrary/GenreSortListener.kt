/*
 * Handles a tap on a genre row: it locks touch input through BaseActivity, starts the
 * album-by-genre listing for that genre ID, saves the ID under the GENRE place key and relabels
 * the back button with the genre string.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.widget.Button
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class GenreSortListener internal constructor(private val runnable: GenreSortRunnable) : MusicAdapter.Listener {
    override fun onCellTaped(customList: CustomListData?) {
        //UIタッチロック切り替え
        BaseActivity.setLockTouchUILong()

        // A null row or genre ID throws NullPointerException here, after the touch lock has
        // already been set.
        runnable.fragment.albumSortGenreWith(customList!!.genreID!!)
        //選択したジャンルを保存
        SongSelectRootPosition.setGenreID(SongSelectRootPosition.PlaceLoad.GENRE.value,customList.genreID!!)
        //ボタンのテキストを変更
        val backButton = runnable.fragment.requireView().findViewById<Button>(R.id.backBtn)
        backButton.text = runnable.fragment.resources.getString(R.string.GenreStr)
    }
}
