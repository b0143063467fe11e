package jp.co.dalratix.emi.rec_n_share.utilities

/**
 * Helper method for setting up an Observable's
 * addOnPropertyChangedCallback; returns the callback so that it can be removed
 */
fun <T : androidx.databinding.Observable> T.addOnPropertyChanged(callback: (sender: T) -> Unit, propertyId: Int = 0): androidx.databinding.Observable.OnPropertyChangedCallback {
    return object : androidx.databinding.Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: androidx.databinding.Observable?, changedPropertyId: Int) {
            // Id 0 means all properties changed, so it always fires the callback; with the default
            // id, only such changes fire.
            if(changedPropertyId == propertyId  || changedPropertyId == 0) {
                @Suppress("UNCHECKED_CAST")
                callback(sender as T)
            }
        }
    }.also { addOnPropertyChangedCallback(it) }
}
