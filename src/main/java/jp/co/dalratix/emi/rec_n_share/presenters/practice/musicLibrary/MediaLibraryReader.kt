/*
 * Reads the device's audio library through MediaStore and a Google Play Music content provider,
 * and turns cursor rows into CustomListData items, album IDs, file paths and artwork. Five of the
 * lookups acquire a ContentProviderClient on the external audio URI, run one query, read the first
 * row or every row, and then close or release the client in a finally block depending on API
 * level. Permission and provider errors are caught and turned into null or -1L, which callers
 * treat as not found. Playlist listing chains calls: getPlaylist asks getFirstAlbumIdOfPlaylist
 * for each playlist, that asks getAlbumIdBySongId, and getArtByAlbumId turns the resulting album
 * ID into an album-art URI.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.MediaStore
import jp.co.dalratix.emi.rec_n_share.RecnShare

class MediaLibraryReader {

    // 1. =========================================================================================
    //
    // menu structure - flat
    //
    // ＿ Playlists
    // ＿ Artists
    // ＿ Songs
    // ＿ Albums
    // ＿ Genres
    enum class MediaLibraryCategory {
        /**
         * _count is not a real category: being last, its ordinal is 5, the number of entries
         * before it, so count can size per-category arrays and loops.
         */
        playlists, artists, songs, albums, genres, _count;
        companion object {
            // get count of categories
            val count: Int = _count.ordinal
        }
    }

    // 2. =========================================================================================
    //
    // menu structure - get data
    inner class MLRMediaCategoryData {
        var category: MediaLibraryCategory = MediaLibraryCategory.playlists
        var itemIDs: List<List<Any>>? = null
    }

    // 3. =========================================================================================
    //
    // MediaLibrary
    fun itemOfPersistentID(id: String): CustomListData? {
        // Kotlin's assert is checked only when JVM assertions are enabled, so an empty id usually
        // passes here and simply matches no song.
        assert(id.isNotEmpty())

        val context: Context = RecnShare.applicationContext()
        val localResolver = context.contentResolver
        // The client is closed in finally: close() from API 24 (N), release() before.
        val localClient = localResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ?: return null

        try {
            // Every music row is read, sorted by title, and the match is made in memory below, so
            // one lookup costs a full pass over the library.
            localClient.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID
            ), "${MediaStore.Audio.Media.IS_MUSIC} != 0", null, "${MediaStore.Audio.Media.TITLE} COLLATE NOCASE ASC")?.use {
                // An empty library (no row with IS_MUSIC set) yields null before any column
                // lookups.
                if (!it.moveToFirst()) {
                    return@itemOfPersistentID null
                }

                // get column index
                val indexTitle = it.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val indexArtist = it.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val indexAlbum = it.getColumnIndex(MediaStore.Audio.Media.ALBUM)
                val indexData = it.getColumnIndex(MediaStore.Audio.Media.DATA)
                val indexId = it.getColumnIndex(MediaStore.Audio.Media._ID)
                val indexAlbumId = it.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)

                // Each row becomes a CustomListData carrying title, artist, album, file path, _ID
                // and album ID.
                val returnArray = arrayListOf<CustomListData>()
                do {
                    // get item data
                    val data = CustomListData()
                    data.songName = it.getString(indexTitle)
                    data.artistName = it.getString(indexArtist)
                    data.albumName = it.getString(indexAlbum)
                    data.absolutePath = it.getString(indexData)
                    // _ID is read as a string, so id must be its decimal text: a row with _ID 42
                    // matches only id "42".
                    data.songID = it.getString(indexId)
                    data.albumID = it.getLong(indexAlbumId)

                    // add item > array
                    returnArray.add(data)

                } while(it.moveToNext())

                // The first row whose songID equals id is returned, or null when none does.
                return@itemOfPersistentID returnArray.firstOrNull { data ->
                    data.songID == id
                }

            } ?: throw NullPointerException()
        } catch (e: RemoteException) {
            // Missing storage permission or a dead provider process ends the lookup with null, the
            // same result as not found.
            e.printStackTrace()
            return null
        } catch (e: SecurityException) {
            e.printStackTrace()
            return null
        } finally {
            // The finally runs on every exit, including the early returns inside use, so the
            // client is never left open; close() exists only from API 24, and release() is used
            // before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localClient.close()
            } else {
                localClient.release()
            }
        }
    }

    /**
     * Callers pass the -1L "not found" value from the album lookups straight in, so it is mapped
     * to null; context is only checked for null.
     */
    fun getArtByAlbumId(context: Context?, albumID: Long): Uri? {
        if (context == null) {
            return null
        }

        if (albumID == -1L) {
            // invalid
            return null
        }

        return ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"),
            albumID
        )
    }

    /**
     * The album of a playlist is the album of its first member, found by reading that member's
     * SourceId and treating it as a MediaStore song ID in getAlbumIdBySongId.
     */
    fun getFirstAlbumIdOfPlaylist(context: Context?, playlistID: String): Long {
        if (context == null) {
            return -1L
        }

        context.contentResolver?.run {
            // format uri
            val uriPlaylist = Uri.parse("content://com.google.android.music.MusicContent/playlists/$playlistID/members")

            try {
                query(uriPlaylist, arrayOf("SourceId"), null, null, null)?.use {
                    it.moveToFirst()

                    // moveToFirst's result is ignored, so the row count decides whether a first
                    // row exists.
                    if (it.count > 0) {
                        // get first item
                        val indexId = it.getColumnIndex("SourceId")
                        val firstItemDataId = it.getLong(indexId)


                        // A member that is not in MediaStore, or is not music, makes
                        // getAlbumIdBySongId return -1L, which is passed on unchanged.
                        return@getFirstAlbumIdOfPlaylist getAlbumIdBySongId(context, firstItemDataId)
                    }
                } ?: throw NullPointerException()
            } catch (e: SecurityException) {
                // Only SecurityException is caught here, so other failures reach the caller; in
                // getPlaylist that ends the whole listing.
                e.printStackTrace()
            }
        }

        return -1L
    }

    /**
     * The artist's albums are matched by exact name through a bound argument and sorted by album
     * title, so the result is the ID of the alphabetically first album.
     */
    fun getFirstAlbumIdOfArtist(context: Context, artistName: String): Long {
        val localResolver = context.contentResolver
        val localClient = localResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ?: return -1L

        try {
            // album data
            localClient.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Artists.Albums._ID), MediaStore.Audio.Artists.Albums.ARTIST + "=?", arrayOf(artistName), "${MediaStore.Audio.Albums.ALBUM} COLLATE NOCASE ASC")?.use {
                it.moveToFirst()

                if (it.count > 0) {
                    // get column index
                    val indexId = it.getColumnIndex(MediaStore.Audio.Artists.Albums._ID)

                    // get album id
                    return@getFirstAlbumIdOfArtist it.getLong(indexId)
                }

            } ?: throw NullPointerException()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localClient.close()
            } else {
                localClient.release()
            }
        }

        return -1L
    }

    /**
     * genreID must be a decimal number, as toLong() throws NumberFormatException otherwise, and
     * that exception is not caught here.
     */
    fun getFirstAlbumIdOfGenre(context: Context, genreID: String): Long {
        val localResolver = context.contentResolver
        val localClient = localResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ?: return -1L

        try {
            // album data
            localClient.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreID.toLong()), arrayOf(MediaStore.Audio.Genres.Members.ALBUM_ID), null, null, "${MediaStore.Audio.Genres.Members.ALBUM} COLLATE NOCASE ASC")?.use {
                it.moveToFirst()

                if (it.count > 0) {
                    // get column index
                    val indexAlbumId = it.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID)

                    // get album id
                    return@getFirstAlbumIdOfGenre it.getLong(indexAlbumId)
                }

            } ?: throw NullPointerException()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localClient.close()
            } else {
                localClient.release()
            }
        }

        return -1L
    }

    /**
     * Both _ID and IS_MUSIC must match, so an ID of a ringtone or other non-music row gives -1L
     * just like an unknown ID.
     */
    fun getAlbumIdBySongId(context: Context, songId: Long): Long {
        val localResolver = context.contentResolver
        val localClient = localResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ?: return -1L

        try {
            // stringPlaylistID holds the song ID as text for the bound selection argument.
            val stringPlaylistID = songId.toString()
            localClient.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.ALBUM_ID), "${MediaStore.Audio.Media._ID}=? and ${MediaStore.Audio.Media.IS_MUSIC} != 0", arrayOf(stringPlaylistID), null)?.use {
                if (!it.moveToFirst()) {
                    return@getAlbumIdBySongId -1L
                }

                // get column index
                val indexAlbumId = it.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)

                // get album id
                return@getAlbumIdBySongId it.getLong(indexAlbumId)
            } ?: throw NullPointerException()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localClient.close()
            } else {
                localClient.release()
            }
        }

        return -1L
    }

    /**
     * Same query pattern as getAlbumIdBySongId, but reads the DATA column, giving null when the ID
     * is unknown or not music.
     */
    fun getAbsolutePathBySongId(context: Context, songId: Long): String? {
        val localResolver = context.contentResolver
        val localClient = localResolver.acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ?: return null

        try {
            val stringPlaylistID = songId.toString()
            localClient.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.DATA), "${MediaStore.Audio.Media._ID}=? and ${MediaStore.Audio.Media.IS_MUSIC} != 0", arrayOf(stringPlaylistID), null)?.use {
                if (!it.moveToFirst()) {
                    return@getAbsolutePathBySongId null
                }

                // get column index
                val indexAlbumId = it.getColumnIndex(MediaStore.Audio.Media.DATA)

                // get absolute path
                return@getAbsolutePathBySongId it.getString(indexAlbumId)
            } ?: throw NullPointerException()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localClient.close()
            } else {
                localClient.release()
            }
        }

        return null
    }

    fun getPlaylist(): ArrayList<CustomListData> {
        val contentResolver = RecnShare.applicationContext().contentResolver

        // uri
        val uriExternal =
            Uri.parse("content://com.google.android.music.MusicContent/playlists")

        // Entries are added as they are read, so a failure mid-loop leaves the playlists gathered
        // so far in the returned list.
        val allPlaylist = arrayListOf<CustomListData>()
        try {
            val cursor = contentResolver.query(
                uriExternal,
                arrayOf("_id", "playlist_name"), null, null,
                null
            )
                ?: throw NullPointerException()

            try {
                if (cursor.moveToFirst()) {
                    val playlistName = cursor.getColumnIndex("playlist_name")
                    val playlistId = cursor.getColumnIndex("_id")
                    do {
                        val data = CustomListData()
                        data.playlistName = cursor.getString(playlistName)
                        data.playlistID = cursor.getString(playlistId)
                        // Each playlist costs two more queries (its members, then the first
                        // member's album), and albumID is -1L when none is found.
                        data.albumID = MediaLibraryReader().getFirstAlbumIdOfPlaylist(
                            RecnShare.applicationContext(),
                            data.playlistID ?: throw NullPointerException()
                        )
                        allPlaylist.add(data)
                    } while (cursor.moveToNext())
                }
            } finally {
                // The cursor is closed in finally, even when a per-playlist lookup throws.
                cursor.close()
            }
        } catch (e: Exception) {
        }

        return allPlaylist
    }

    /**
     * Only songID is filled, with each member's SourceId; titles, paths and album IDs have to be
     * looked up separately, for example through itemOfPersistentID.
     */
    fun getPlaylistMusic(playlistID: String): ArrayList<CustomListData> {
        val contentResolver = RecnShare.applicationContext().contentResolver

        // uri
        val uriPlaylist =
            Uri.parse("content://com.google.android.music.MusicContent/playlists/$playlistID/members")

        val allMusic = arrayListOf<CustomListData>()
        try {
            val cursor = contentResolver.query(
                uriPlaylist, arrayOf("SourceId"), null, null, null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val data = CustomListData()
                        data.songID = cursor.getString(cursor.getColumnIndex("SourceId"))
                        allMusic.add(data)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }

        return allMusic
    }

    /**
     * get artwork from audio file
     */
    fun getArtwork(filePath: String): Bitmap? {
        // The retriever is released in finally, so it is freed even when setDataSource throws for
        // an unreadable path; that exception still reaches the caller.
        val metaData = MediaMetadataRetriever()
        try {
            metaData.setDataSource(filePath)
            val rawArt = metaData.embeddedPicture
            val art: Bitmap? = if (rawArt != null) {
                // decodeByteArray gives null when the embedded bytes are not a decodable image, so
                // a null result means either no artwork or unreadable artwork.
                BitmapFactory.decodeByteArray(rawArt, 0, rawArt.size)
            } else {
                null
            }
            return art
        } finally {
            metaData.release()
        }
    }
}
