package jp.co.dalratix.emi.rec_n_share.utilities

/**
 * Helper method for setting up an Observable's
 * addOnPropertyChangedCallback
 */
fun <T : androidx.databinding.Observable> T.addOnPropertyChanged(callback: (sender: T) -> Unit, propertyId: Int = 0) {
    addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: androidx.databinding.Observable?, changedPropertyId: Int) {
            // Id 0 means all properties changed, so it always fires the callback; with the default
            // id, only such changes fire.
            if(changedPropertyId == propertyId  || changedPropertyId == 0) {
                @Suppress("UNCHECKED_CAST")
                callback(sender as T)
            }
        }
    })
}
