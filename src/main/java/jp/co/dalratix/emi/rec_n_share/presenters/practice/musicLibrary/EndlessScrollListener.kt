/*
 * Saves the scroll state of a music library list on every scroll event, so the list can later be
 * put back where the user left it. Subclasses supply two hooks: onCreate, which suppresses saving
 * while it returns true, and onGetCategoryType, which names the list being shown. For each event
 * the listener takes the first fully visible position less one and a pixel offset from the first
 * attached child. It writes both into SongSelectRootPosition under that list's key, with the
 * offset under the key plus OFFSET_JUDGMENT. Song and album lists go into the store of the tab
 * that getMediaLibraryLoadPosition reports.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 *  ミュージックライブラリ一覧のスクロール位置を保存するスクロールリスナー
 */

abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {
    /**
     * Overwritten before each use in onScrolled, so its ePlaylist start value is never read.
     */
    private var categoryType: MusicAdapter.CategoryType = MusicAdapter.CategoryType.ePlaylist
    /**
     * スクロール中で実行
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Checked first, so while the subclass reports it is still setting up, nothing is written
        // and the category is not even read.
        if (onCreate()) {
            return
        }
        categoryType = onGetCategoryType()

        // Cast requires a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException here on the first scroll.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Saved position is the first fully visible item minus one. Example: if item 5 is the
        // first fully visible row, 4 is stored; if no item is fully visible the call gives
        // RecyclerView.NO_POSITION (-1), and -2 is stored.
        val firstVisibleItemPosition =
            layoutManager.findFirstCompletelyVisibleItemPosition() -1

        // Child 0 is the first view attached to the RecyclerView, which may be only partly on
        // screen; it is null when the list has no children.
        val child = recyclerView.getChildAt(0)
        // Pixel offset stored beside the position; it stays 0 when there is no child.
        var distance = 0

        when (categoryType) {
            MusicAdapter.CategoryType.ePlaylist -> {
                SongSelectRootPosition.setPlaylistTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.PLAYLIST.value,
                    firstVisibleItemPosition
                )
                // Offset is the child's top minus its own top padding, negated. Example: top -30
                // with paddingTop 0 gives 30; top 12 with paddingTop 4 gives -8.
                distance = if (child != null) {
                    -(child.top - child.paddingTop)
                } else {
                    0
                }
                // Offset uses the list key plus OFFSET_JUDGMENT, so it does not overwrite the
                // position written under the plain key.
                SongSelectRootPosition.setPlaylistTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.PLAYLIST.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                    distance
                )
            }
            // Same two writes as the playlist case, into the artist tab store under the ARTIST
            // key.
            MusicAdapter.CategoryType.eArtist -> {
                SongSelectRootPosition.setArtistTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.ARTIST.value,
                    firstVisibleItemPosition
                )
                distance = if (child != null) {
                    - (child.top - child.paddingTop)
                } else {
                    0
                }
                SongSelectRootPosition.setArtistTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.ARTIST.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                    distance
                )


            }

            // Song lists can be reached from several tabs, so the key stays SONG while the store
            // follows getMediaLibraryLoadPosition. If that value matches none of the five places
            // checked, nothing is saved.
            MusicAdapter.CategoryType.eSong -> {
                if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.PLAYLIST.value) {
                    SongSelectRootPosition.setPlaylistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setPlaylistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ARTIST.value) {
                    SongSelectRootPosition.setArtistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setArtistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.SONG.value) {
                    // Song tab at its own level: position and offset go to the song tab store.
                    SongSelectRootPosition.setSongTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setSongTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ALBUM.value) {
                    SongSelectRootPosition.setAlbumTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setAlbumTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.GENRE.value) {
                    SongSelectRootPosition.setGenreTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setGenreTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.SONG.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                }

            }
            // Album lists are saved only when the current tab is ARTIST, ALBUM or GENRE; from any
            // other tab nothing is written. The key is always ALBUM and the store is that of the
            // tab.
            MusicAdapter.CategoryType.eAlbum -> {
                if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ARTIST.value) {
                    SongSelectRootPosition.setArtistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setArtistTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ALBUM.value) {
                    SongSelectRootPosition.setAlbumTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setAlbumTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                } else if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.GENRE.value) {
                    SongSelectRootPosition.setGenreTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value,
                        firstVisibleItemPosition
                    )
                    distance = if (child != null) {
                        -(child.top - child.paddingTop)
                    } else {
                        0
                    }
                    SongSelectRootPosition.setGenreTabScrollPosition(
                            SongSelectRootPosition.PlaceLoad.ALBUM.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                        distance
                    )
                }
            }
            // Genre list is written only to the genre tab store, whatever the current tab.
            MusicAdapter.CategoryType.eGenre -> {
                SongSelectRootPosition.setGenreTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.GENRE.value,
                    firstVisibleItemPosition
                )
                distance = if (child != null) {
                    -(child.top - child.paddingTop)
                } else {
                    0
                }
                SongSelectRootPosition.setGenreTabScrollPosition(
                        SongSelectRootPosition.PlaceLoad.GENRE.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                    distance
                )
            }
            // Recently played list has its own store and key, independent of the current tab.
            MusicAdapter.CategoryType.eRecentPlaying -> {
                SongSelectRootPosition.setRecentSongScrollPosition(
                        SongSelectRootPosition.PlaceLoad.RECENT.value,
                    firstVisibleItemPosition
                )
                distance = if (child != null) {
                    -(child.top - child.paddingTop)
                } else {
                    0
                }
                SongSelectRootPosition.setRecentSongScrollPosition(
                        SongSelectRootPosition.PlaceLoad.RECENT.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                    distance
                )
            }
            // Recorded list likewise has its own store and key, independent of the current tab.
            MusicAdapter.CategoryType.eRecordModel -> {
                SongSelectRootPosition.setRecordedListScrollPosition(
                        SongSelectRootPosition.PlaceLoad.RECORDED.value,
                    firstVisibleItemPosition
                )
                distance = if (child != null) {
                    -(child.top - child.paddingTop)
                } else {
                    0
                }
                SongSelectRootPosition.setRecordedListScrollPosition(
                        SongSelectRootPosition.PlaceLoad.RECORDED.value + SongSelectRootPosition.OFFSET_JUDGMENT,
                    distance
                )
            }

            else -> {
            }
        }
    }

    // trueを返している間はスクロール位置を保存しない
    abstract fun onCreate(): Boolean
    /**
     * Called on every scroll that passes onCreate, so one listener follows the list as its
     * category changes.
     */
    abstract fun onGetCategoryType(): MusicAdapter.CategoryType
}
