/*
 * Wraps a single Long in a RealmObject so values can be kept in a RealmList.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.RealmObject

open class RealmLong(): RealmObject() {
    var value: Long = 0

    constructor(value: Long) : this() {
        this.value = value
    }
}
