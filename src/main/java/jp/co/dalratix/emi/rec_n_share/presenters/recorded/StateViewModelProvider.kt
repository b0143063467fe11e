package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.savedstate.SavedStateRegistryOwner
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordedEditViewModel
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provider for a StateViewModel.
 *
 * @property thisStateViewModel The SavedStateRegistryOwner which will hold this SavedStateViewModel.
 * @property qualifier The qualifier to resolve the correct dependency.
 * @property bundle An object that can contain a set of values, of any type.
 * @property parameters The parameters definition passed to the view model.
 */
internal class StateViewModelProvider(
    private val thisStateViewModel: SavedStateRegistryOwner,
    private val qualifier: Qualifier?,
    private val bundle: Bundle?,
    private val parameters: ParametersDefinition?
) : () -> RecordedEditViewModel {

    /**
     * Invoked when value of a property is requested.
     * Note: returns the [RecordedEditViewModel] resolved for the owner, which must be a Fragment.
     */
    override fun invoke(): RecordedEditViewModel =
        (thisStateViewModel as Fragment).getStateViewModel(qualifier, { bundle ?: Bundle() }, parameters = parameters)
}
