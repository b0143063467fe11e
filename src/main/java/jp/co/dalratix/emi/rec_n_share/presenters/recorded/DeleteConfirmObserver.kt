package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import androidx.lifecycle.Observer
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event

/**
 * Observer to check whether a confirmation (of delete) is needed.
 *
 * @property fragment The fragment on which the UI runs and where the confirmation will take place.
 */
internal class DeleteConfirmObserver(
    private val fragment: RecordedEditFragment
) : Observer<Event<Boolean>> {
    /**
     * Run on the UI thread.
     * If the event's value has never been handled, show a delete dialog.
     */
    override fun onChanged(event: Event<Boolean>) {
        // getContentIfNotHandled consumes the event, so a redelivered event shows no second
        // dialog; false or null shows nothing.
        fragment.requireActivity().runOnUiThread {
            if (event.getContentIfNotHandled() == true) {
                fragment.showDeleteConfirmDialog()
            }
        }
    }
}
