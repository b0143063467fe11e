package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm-persisted entry keyed by identifier; the no-argument constructor gives the non-null
 * strings empty values before any use.
 */
open class RecentSong : RealmObject {

    @PrimaryKey
    private var identifier: String
    fun getIdentifier() = identifier
    fun setIdentifier(value: String) {
        identifier = value
    }

    private var date: Date? = null
    fun getDate() = date
    fun setDate(value: Date?) {
        date = value
    }

    private var title: String
    fun getTitle() = title
    fun setTitle(value: String) {
        title = value
    }

    private var artist: String
    fun getArtist() = artist
    fun setArtist(value: String) {
        artist = value
    }

    /**
     * Delegates to this() first, so the empty defaults are set and then overwritten here.
     */
    constructor(id: String, date: Date?, title: String, artist: String) : this() {
        identifier = id
        this.date = date
        this.title = title
        this.artist = artist
    }

    constructor() : super() {
        identifier = ""
        title = ""
        artist = ""
    }

    interface RecentSongList {
        /**
         * Keeps list order and duplicates; an empty list gives an empty list.
         */
        fun List<RecentSong>.toIdList(): List<String> {
            val result = arrayListOf<String>()
            this.forEach {
                result.add(it.getIdentifier())
            }
            return result
        }
    }

}
