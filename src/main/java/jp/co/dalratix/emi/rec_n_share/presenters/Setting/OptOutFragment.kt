/*
 * Shows the user data sharing switch and keeps it in step with OptOutViewModel. The switch mirrors
 * userDataSharingEnabled, and each check change is passed to optOutUserDataSharing. Both the back
 * image and the back text lock touches and finish the host activity; the image does this by
 * clicking the text.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.utilities.getViewModelFactory
import jp.co.dalratix.emi.rec_n_share.viewModel.OptOutViewModel

class OptOutFragment : Fragment() {
    // view Model
    private val viewModel: OptOutViewModel by viewModels{ getViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.opt_out_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.bt_back)
                .setOnClickListener {
                    BaseActivity.setLockTouchUILong()
                    requireView().findViewById<AppCompatTextView>(R.id.tv_backToSetting)
                            .callOnClick()
                }
        requireView().findViewById<AppCompatTextView>(R.id.tv_backToSetting)
                .setOnClickListener {
                    BaseActivity.setLockTouchUILong()
                    // Throws if the fragment is no longer attached to an activity.
                    activity?.finish() ?: throw NullPointerException()
                }

        // Setting isChecked from the model also fires the checked-change listener below when the
        // state changes, so a model update is passed back to optOutUserDataSharing.
        viewModel.userDataSharingEnabled.observe(this, Observer {
            val s = requireView().findViewById<Switch>(R.id.switch_user_data_sharing)
            s.isChecked = it
        })
        requireView().findViewById<Switch>(R.id.switch_user_data_sharing)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewModel.optOutUserDataSharing(isChecked)
                }
    }

    companion object {
        /**
         * Same text as the OPT_OUT extra key that InformationActivity checks.
         */
        const val TAG = "OPT_OUT"
        fun newInstance() = OptOutFragment()
    }
}
