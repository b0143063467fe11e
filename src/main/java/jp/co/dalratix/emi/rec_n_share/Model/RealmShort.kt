/*
 * Wraps a single Short in a RealmObject so values can be kept in a RealmList.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.RealmObject

open class RealmShort(): RealmObject() {
    var value: Short = 0

    constructor(value: Short) : this() {
        this.value = value
    }
}
