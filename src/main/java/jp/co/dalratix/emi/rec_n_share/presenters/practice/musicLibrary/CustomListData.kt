package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.net.Uri

/**
 * Plain holder for one list row. Every field starts null except the artist ID, the album ID and
 * the initial, which have the defaults noted below.
 */
class CustomListData {
    // プレイリスト種別
    private var collectionOrInvite: Int? = null

    // プレイリスト名
    private var mPlaylistName: String? = null

    private var mPlaylistID: String? = null

    // プレイリスト作成年月日
    private var mDate: String? = null

    // プレイリスト内曲数
    var trackCount: Int? = null

    // 曲名
    private var mSongName: String? = null

    private var mSongID: String? = null

    // アーティスト名
    private var mArtistName: String? = null
    /**
     * The artist ID starts at 1, not null, so a row whose artist was never set still reports 1.
     */
    private var mArtistID: Long? = 1

    // アルバム名
    private var mAlbumName: String? = null
    /**
     * The album ID starts at -1, not null, so getAlbumID() returns -1 until it is set.
     */
    private var mAlbumID: Long? = -1

    // ジャンル名
    private var mGenreName: String? = null

    private var mGenreID: String? = null

    // 頭文字
    val DEFAULT_INITIAL = 0.toChar()
    var mInitial: Char = DEFAULT_INITIAL

    var artwork: Uri? = null

    private var mAbsolutePath: String? = null

    fun setSongID(id: String?) {
        mSongID = id
    }

    fun getSongID(): String? {
        return mSongID
    }

    fun setGenreID(id: String?) {
        mGenreID = id
    }

    fun getGenreID(): String? {
        return mGenreID
    }

    fun setArtistID(id: Long?) {
        mArtistID = id
    }

    fun getArtistID(): Long? {
        return mArtistID
    }

    fun setPlaylistID(id: String?) {
        mPlaylistID = id
    }

    fun getPlaylistID(): String? {
        return mPlaylistID
    }

    fun setAlbumID(id: Long?) {
        mAlbumID = id
    }

    fun getAlbumID(): Long? {
        return mAlbumID
    }

    fun setSongName(name: String?) {
        mSongName = name
    }

    fun getSongName(): String? {
        return mSongName
    }

    fun setArtistName(name: String?) {
        mArtistName = name
    }

    fun getArtistName(): String? {
        return mArtistName
    }

    fun setAlbumName(name: String?) {
        mAlbumName = name
    }

    fun getAlbumName(): String? {
        return mAlbumName
    }

    fun setGenreName(name: String?) {
        mGenreName = name
    }

    fun getGenreName(): String? {
        return mGenreName
    }

    fun setPlaylistName(name: String?) {
        mPlaylistName = name
    }

    fun getPlaylistName(): String? {
        return mPlaylistName
    }

    fun setAbsolutePath(path: String?) {
        mAbsolutePath = path
    }

    fun getAbsolutePath(): String? {
        return mAbsolutePath
    }

    /**
     * Stores the playlist kind value in collectionOrInvite. The parameter is an Int despite its
     * name.
     */
    fun setCollectionData(text: Int?) {
        collectionOrInvite = text
    }

    fun getCollectionData(): Int? {
        return collectionOrInvite
    }

    fun setDate(date: String?) {
        mDate = date
    }

    fun getDate(): String? {
        return mDate
    }
}
