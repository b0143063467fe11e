/*
 * Attaches the fragment's current mMusicAdapter to the given list with a new LinearLayoutManager,
 * restores the genre tab's saved scroll position and offset, and clears crateLoad. It touches
 * views, so it must run on the main thread, and mMusicAdapter must be set before it is invoked.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.dalratix.emi.rec_n_share.RecnShare

internal class AlbumSortGenreWithScrollAction(val runnable: AlbumSortGenreRunnable,
                                              private val songsListView : RecyclerView) : () -> Unit {

    override fun invoke() {

        songsListView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
        songsListView.adapter = runnable.fragment.mMusicAdapter
        runnable.fragment.setRecycleViewScrollListener(songsListView)
        // -1 and 0 are used when no index or offset is stored under ALBUM and ALBUM plus
        // OFFSET_JUDGMENT.
        songsListView.scrollToPosition(
            SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value) ?: -1
        )
        songsListView.scrollBy(0,
            SongSelectRootPosition.getGenreTabScrollPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0
        )
        runnable.fragment.crateLoad = false
    }
}
