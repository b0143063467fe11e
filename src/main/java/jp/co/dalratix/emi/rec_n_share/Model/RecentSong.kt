/*
 * Realm-stored entry for one song with a primary-key identifier, an optional date, a title and an
 * artist. Any implementer of the nested interface gains a way to turn a list of these entries into
 * identifier strings.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class RecentSong : RealmObject {

    @PrimaryKey
    var identifier: String

    var date: Date? = null

    var title: String

    var artist: String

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
         * Keeps the list's order and duplicates, and an empty list gives an empty result. Only
         * callable inside an implementer of the interface.
         */
        fun List<RecentSong>.toIdList(): List<String> {
            val result = arrayListOf<String>()
            this.forEach {
                result.add(it.identifier)
            }
            return result
        }
    }

}
