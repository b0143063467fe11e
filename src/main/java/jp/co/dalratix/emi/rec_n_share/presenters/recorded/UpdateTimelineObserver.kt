package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import androidx.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Observer to update the timeline.
 *
 * @property fragment The fragment on which the timeline's view exists.
 */
internal class UpdateTimelineObserver(
    private val fragment: RecordedEditFragment
) : Observer<Int> {
    /**
     * Here we use a coroutine to update the timeline.
     */
    override fun onChanged(t: Int?) {
        // The new value is ignored; each change launches its own main-thread coroutine to call
        // updateTimeline.
        MainScope().launch {
            fragment.updateTimeline()
        }
    }
}
