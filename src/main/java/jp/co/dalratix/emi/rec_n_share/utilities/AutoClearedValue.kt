/*
 * Property delegate for a Fragment that stores a non-null value and throws IllegalStateException
 * on read while nothing is stored. The init block attaches an observer to the fragment lifecycle.
 * That observer's onCreate watches viewLifecycleOwnerLiveData and, for each new view owner, adds
 * an observer whose onDestroy sets _value to null.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoClearedValue<T: Any>(val fragment: Fragment): ReadWriteProperty<Fragment, T> {
    private var _value: T? = null

    init {
        fragment.lifecycle.addObserver(object: LifecycleObserver{
            @Suppress("unused")
            fun onCreate(owner: LifecycleOwner) {
                fragment.viewLifecycleOwnerLiveData.observe(fragment, Observer<LifecycleOwner?> {
                    it?.lifecycle?.addObserver(object : LifecycleObserver{
                        @Suppress("unused")
                        fun onDestroy(owner: LifecycleOwner) {
                            _value = null
                        }
                    })
                })
            }
        })
    }

    /**
     * Reading before setValue, or after _value is cleared, throws instead of returning null.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T{
        return _value ?:
            throw IllegalStateException("should never call auto-cleared-value get when it might not be available")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T){
        _value = value
    }
}
