/*
 * Mutable holder for one row of the music library list, covering playlist, song, artist, album and
 * genre values plus artwork, an initial and a file path. Every var starts as null except artistID
 * (1), albumID (-1) and mInitial (the zero char). Each get/set pair reads or writes its field
 * directly, with no checks or conversion, so the @JvmField fields and the accessors always agree.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.net.Uri

class CustomListData {
    // プレイリスト種別
    @JvmField var collectionData: Int? = null

    // プレイリスト名
    @JvmField var playlistName: String? = null

    @JvmField var playlistID: String? = null

    // プレイリスト作成年月日
    @JvmField var date: String? = null

    // プレイリスト内曲数
    var trackCount: Int? = null

    // 曲名
    @JvmField var songName: String? = null

    @JvmField var songID: String? = null

    // アーティスト名
    @JvmField var artistName: String? = null
    /**
     * Defaults to 1, not null, so a row whose artist was never set still returns 1 from
     * getArtistID.
     */
    @JvmField var artistID: Long? = 1

    // アルバム名
    @JvmField var albumName: String? = null
    /**
     * Defaults to -1, not null, so a row whose album was never set returns -1 from getAlbumID; a
     * null check will not detect it.
     */
    @JvmField var albumID: Long? = -1

    // ジャンル名
    @JvmField var genreName: String? = null

    @JvmField var genreID: String? = null

    // 頭文字
    val DEFAULT_INITIAL = 0.toChar()
    /**
     * Holds the zero char until assigned, so comparing with DEFAULT_INITIAL tells whether an
     * initial was set.
     */
    var mInitial: Char = DEFAULT_INITIAL

    var artwork: Uri? = null

    @JvmField var absolutePath: String? = null

    fun setSongID(id: String?) {
        songID = id
    }

    fun getSongID(): String? {
        return songID
    }

    fun setGenreID(id: String?) {
        genreID = id
    }

    fun getGenreID(): String? {
        return genreID
    }

    fun setArtistID(id: Long?) {
        artistID = id
    }

    fun getArtistID(): Long? {
        return artistID
    }

    fun setPlaylistID(id: String?) {
        playlistID = id
    }

    fun getPlaylistID(): String? {
        return playlistID
    }

    fun setAlbumID(id: Long?) {
        albumID = id
    }

    fun getAlbumID(): Long? {
        return albumID
    }

    fun setSongName(name: String?) {
        songName = name
    }

    fun getSongName(): String? {
        return songName
    }

    fun setArtistName(name: String?) {
        artistName = name
    }

    fun getArtistName(): String? {
        return artistName
    }

    fun setAlbumName(name: String?) {
        albumName = name
    }

    fun getAlbumName(): String? {
        return albumName
    }

    fun setGenreName(name: String?) {
        genreName = name
    }

    fun getGenreName(): String? {
        return genreName
    }

    fun setPlaylistName(name: String?) {
        playlistName = name
    }

    fun getPlaylistName(): String? {
        return playlistName
    }

    fun setAbsolutePath(path: String?) {
        absolutePath = path
    }

    fun getAbsolutePath(): String? {
        return absolutePath
    }

    /**
     * Stores the playlist kind value in collectionData. The parameter is an Int despite its
     * name.
     */
    fun setCollectionData(text: Int?) {
        collectionData = text
    }

    fun getCollectionData(): Int? {
        return collectionData
    }

    fun setDate(date: String?) {
        this.date = date
    }

    fun getDate(): String? {
        return date
    }
}
