/*
 * Must run after SongSortTask has stored its adapter in the fragment's mMusicAdapter, because
 * invoke attaches whatever adapter is stored there at that moment.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.dalratix.emi.rec_n_share.RecnShare

/**
 * Main-thread step for SongSortTask that attaches the prepared adapter and restores the song
 * tab's scroll.
 */
class SongSortScrollAction(
        private val songSort: SongSortTask,
        private val songsListView: RecyclerView
) : () -> Unit {
    override fun invoke() {
        songsListView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
        songsListView.adapter = songSort.fragment.mMusicAdapter

        songSort.fragment.setRecycleViewScrollListener(songsListView)
        // A missing saved position falls back to 0, the top of the list. The pixel offset is read
        // under the SONG key plus OFFSET_JUDGMENT and defaults to 0.
        songsListView.scrollToPosition(SongSelectRootPosition.getSongTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value) ?: 0)
        songsListView.scrollBy(0, SongSelectRootPosition.getSongTabScrollPosition(SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
        songSort.fragment.crateLoad = false
    }
}
