/*
 * Calls ownerProducer on every invoke and returns that owner's ViewModelStore; a result that is
 * not a ViewModelStoreOwner throws ClassCastException.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProvider(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
