/*
 * Extension functions declared inside an interface are only usable in classes that implement it;
 * they copy RealmList wrappers into primitive arrays in the same order.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.RealmList

interface RealmUtils {
    fun RealmList<RealmLong>.toLongArray(): LongArray {
        // An empty list yields an empty array.
        val list = arrayListOf<Long>()
        forEach { list.add((it as RealmLong).value) }
        return list.toLongArray()
    }
    fun RealmList<RealmShort>.toShortArray(): ShortArray {
        val list = arrayListOf<Short>()
        forEach { list.add((it as RealmShort).value) }
        return list.toShortArray()
    }
}
