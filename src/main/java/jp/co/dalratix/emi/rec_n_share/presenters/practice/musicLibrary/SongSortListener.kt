/*
 * Handles a tap on a song row listed by SongSortTask by locking touch input and closing the screen
 * through the task's fragment with that song's path, title and artist.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class SongSortListener(
        private val songSort: SongSortTask
) : MusicAdapter.Listener {
    override fun onCellTaped(customList: CustomListData?) {
        BaseActivity.setLockTouchUILong()
        songSort.fragment.finishActivityWithFilepath(customList!!.absolutePath ?: "", customList.songName!!, customList.artistName!!)
    }
}
