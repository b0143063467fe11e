/*
 * Shows the precount choices 1 to 8 in a list. It stores the tapped value in the app model and
 * then finishes the hosting activity. The back icon and the back-to-setting label also finish it.
 * Each tap first calls BaseActivity.setLockTouchUILong, which blocks touches for 600 ms so a
 * double press cannot act twice.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.Setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class PrecountFragment : Fragment() {
    companion object {
        fun newInstance() = PrecountFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_precount, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is found through the activity, not this fragment's view, so numberListView must
        // be in the activity's hierarchy when onViewCreated runs.
        val listView = requireActivity().findViewById<ListView>(R.id.numberListView)
        val numbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8")

        val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, numbers)
        listView.setAdapter(adapter)

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                BaseActivity.setLockTouchUILong()

                // Position is zero-based, so the first row ("1") gives 1 and the eighth row gives
                // 8.
                val selectedNumber = position + 1
                ModelManager.appModel.mNumberOfPreCount = selectedNumber
                activity!!.finish()
            }
        }

        requireView().findViewById<ImageView>(R.id.bt_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUILong()
                // Passes the tap to the label's listener so both controls share one finish path;
                // that listener's own lock call returns early because the lock set just above is
                // still held.
                requireView().findViewById<AppCompatTextView>(R.id.tv_backToSetting).callOnClick()
            }
        })

        requireView().findViewById<AppCompatTextView>(R.id.tv_backToSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.setLockTouchUILong()
                activity!!.finish()
            }
        })
    }
}
