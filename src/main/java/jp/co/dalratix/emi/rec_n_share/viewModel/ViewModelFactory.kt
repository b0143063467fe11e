/*
 * Builds view models on request by testing the requested class against the three known view model
 * types, in order, and throws for any other class.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.co.dalratix.emi.rec_n_share.presenters.viewmodel.MainViewModel

class ViewModelFactory() : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast is unchecked because `when` yields a ViewModel. If a requested type is assignable
     * from more than one branch, the first matching branch wins.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(MainViewModel::class.java) -> MainViewModel()
            modelClass.isAssignableFrom(RecordingViewModel::class.java) -> RecordingViewModel()
            modelClass.isAssignableFrom(OptOutViewModel::class.java) -> OptOutViewModel()
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
}
