/*
 * Keeps in memory, for the life of the process, where the user is in the song-selection screens.
 * It records which screen to open first and which root each tab shows. It also records the IDs and
 * names last selected per tab and the scroll positions of each list. Map entries are keyed by an
 * Int tab key, usually a PlaceLoad value. Adding OFFSET_JUDGMENT stores a second value in the same
 * map, for example RECENT 6 + 100 = 106 for the recent list's pixel offset beside its row index.
 * Getters return null for keys never set, so callers supply defaults.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

object SongSelectRootPosition {
    /**
     * mediaLibraryActivity reads this at creation: 1 opens the media library, 2 opens recent
     * songs, and any other value leaves only the method screen.
     */
    @JvmField var selectSongPosition: Int = 0

    /**
     * At 100, a key plus this offset stays outside the PlaceLoad range 0..6, so the two values
     * never overwrite each other.
     */
    @JvmField var OFFSET_JUDGMENT: Int = 100
    fun getOFFSET_JUDGMENT(): Int = OFFSET_JUDGMENT

    /**
     * Starts at PLAYLIST (0).
     */
    @JvmField var mediaLibraryLoadPosition: Int = PlaceLoad.PLAYLIST.value

    /**
     * Each tab root starts at its own PlaceLoad value.
     */
    @JvmField var playListTabRoot: Int = PlaceLoad.PLAYLIST.value
    @JvmField var artistTabRoot: Int = PlaceLoad.ARTIST.value
    @JvmField var albumTabRoot: Int = PlaceLoad.ALBUM.value
    @JvmField var genreTabRoot: Int = PlaceLoad.GENRE.value
    private val playlistIDList: HashMap<Int, String> = hashMapOf()	// プレイリストの選択されたID.
    private val artistIDList: HashMap<Int, Long> = hashMapOf()	// アーティストの選択されたID.
    private val genreIDList: HashMap<Int, String> = hashMapOf()	// ジャンルの選択されたID.
    private val albumNameList: HashMap<Int, String> = hashMapOf()	// アルバムの選択された名前.
    private val artistNameList: HashMap<Int, String> = hashMapOf()	// アーティストの選択された名前.
    /**
     * One map per kind of list, each holding scroll positions per tab key.
     */
    private val playlistScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val artistScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val genreScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val albumScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val songScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val recentScrollPosition: HashMap<Int, Int> = hashMapOf()
    private val recordedScrollPosition: HashMap<Int, Int> = hashMapOf()

    fun setSelectSongPosition(position: Int) {
	selectSongPosition = position
    }

    fun getSelectSongPosition(): Int {
	return selectSongPosition
    }

    fun setMediaLibraryLoadPosition(root: Int) {
	mediaLibraryLoadPosition = root
    }

    fun getMediaLibraryLoadPosition(): Int = mediaLibraryLoadPosition

    fun setPlaylistTabRoot(root: Int) {
	playListTabRoot = root
    }

    fun getPlayListTabRoot(): Int {
	return playListTabRoot
    }

    fun setArtistTabRoot(root: Int) {
	artistTabRoot = root
    }

    fun getArtistTabRoot(): Int {
	return artistTabRoot
    }

    fun setAlbumTabRoot(root: Int) {
	albumTabRoot = root
    }

    fun getAlbumTabRoot(): Int {
	return albumTabRoot
    }

    fun setGenreTabRoot(root: Int) {
	genreTabRoot = root
    }

    fun getGenreTabRoot(): Int {
	return genreTabRoot
    }

    /**
     * Each setter overwrites any earlier value for the same tab key.
     */
    fun getPlaylistID(selectTab: Int): String? = playlistIDList[selectTab]
    fun setPlaylistID(selectTab: Int, value: String) { playlistIDList[selectTab] = value }

    fun getArtistID(selectTab: Int): Long? = artistIDList[selectTab]
    fun setArtistID(selectTab: Int, value: Long) { artistIDList[selectTab] = value }

    fun getGenreID(selectTab: Int): String? = genreIDList[selectTab]
    fun setGenreID(selectTab: Int, value: String) { genreIDList[selectTab] = value }

    fun getAlbumName(selectTab: Int): String? = albumNameList[selectTab]
    fun setAlbumName(selectTab: Int, value: String) { albumNameList[selectTab] = value }

    fun getArtistName(selectTab: Int): String? = artistNameList[selectTab]
    fun setArtistName(selectTab: Int, value: String) { artistNameList[selectTab] = value }

    fun getPlaylistTabScrollPosition(selectTab: Int): Int? = playlistScrollPosition[selectTab]
    fun setPlaylistTabScrollPosition(selectTab: Int, value: Int) { playlistScrollPosition[selectTab] = value }

    fun getArtistTabScrollPosition(selectTab: Int): Int? = artistScrollPosition[selectTab]
    fun setArtistTabScrollPosition(selectTab: Int, value: Int) { artistScrollPosition[selectTab] = value }

    fun getSongTabScrollPosition(selectTab: Int): Int? = songScrollPosition[selectTab]
    fun setSongTabScrollPosition(selectTab: Int, value: Int) { songScrollPosition[selectTab] = value }

    fun getAlbumTabScrollPosition(selectTab: Int): Int? = albumScrollPosition[selectTab]
    fun setAlbumTabScrollPosition(selectTab: Int, value: Int) { albumScrollPosition[selectTab] = value }

    fun getGenreTabScrollPosition(selectTab: Int): Int? = genreScrollPosition[selectTab]
    fun setGenreTabScrollPosition(selectTab: Int, value: Int) { genreScrollPosition[selectTab] = value }

    /**
     * RecentSongFragment writes this pair from its back button and reads it when building its
     * list.
     */
    fun setRecentSongScrollPosition(selectTab: Int, value: Int) { recentScrollPosition[selectTab] = value }
    fun getRecentSongScrollPosition(selectTab: Int): Int? = recentScrollPosition[selectTab]

    fun getRecordedListScrollPosition(selectTab: Int): Int? = recordedScrollPosition[selectTab]
    fun setRecordedListScrollPosition(selectTab: Int, value: Int) { recordedScrollPosition[selectTab] = value }

    /**
     * These numbers serve as map keys and tab-root values, so changing one changes which stored
     * entries are found.
     */
    enum class PlaceLoad(var value: Int) {
	PLAYLIST(0),
	ARTIST(1),
	SONG(2),
	ALBUM(3),
	GENRE(4),
	RECORDED(5),
	RECENT(6);
    }
}
