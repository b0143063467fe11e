package jp.co.dalratix.emi.rec_n_share.presenters.recorded

/**
 * Function implementation to clear the image source and pop the back stack.
 *
 * @property fragment The fragment for its view model and the activity.
 */
internal class ClearAndPopBackStack(
    private val fragment: RecordedEditFragment
) : () -> Unit {
    override fun invoke() {
        // The image source is cleared before the pop, the same order the save path uses.
        fragment.viewModel.clearImageSourcePath()
        val activity = fragment.requireActivity()
        activity.supportFragmentManager.popBackStack()
    }
}
