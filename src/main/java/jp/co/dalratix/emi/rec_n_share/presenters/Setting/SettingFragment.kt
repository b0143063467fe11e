/*
 * Shows and edits the settings held in ModelManager.appModel: precount count, video quality,
 * minimum and maximum tempo rate, and rear and front capture sizes. onViewCreated wires every
 * listener once. The three quality toggles act as one exclusive group, the two seek bars map their
 * progress to tempo rates, and the spinners list sizes taken from the model's size lists. onResume
 * reads the model again on each resume to refresh the shown values and labels. Toggle and seek-bar
 * changes write to appModel and then call ModelManager.archiveAppModelObjects, while spinner picks
 * only set the model's width and height fields.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.Setting

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import java.util.Locale

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

/**
 * Settings screen fragment; it reads and writes all of its state through ModelManager.appModel
 * rather than through fragment arguments.
 */
class SettingFragment : Fragment() {
    companion object {
        /**
         * Builds the fragment with no arguments, since nothing is passed in through a Bundle.
         */
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    private val pdf = "PDF_VIEW"
    private val web = "WEB_VIEW"
    /**
     * Holds the runtime class name and is used as the log tag in the precount click handler.
     */
    private val LogTag = javaClass.simpleName
    private var languageEn = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the framework attaches the returned view to container
        // itself.
        val rootView = inflater.inflate(R.layout.fragment_setting, container, false)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Walks the parent manager's fragments in order and gathers each SettingFragment that is
        // RESUMED. When a later SettingFragment is only STARTED and more than one resumed instance
        // has been gathered, the last gathered one is removed. For example, with two resumed
        // instances followed by a started one, the second resumed instance is removed.
        var manager = parentFragmentManager
        var list = ArrayList<Fragment>()
        for(fragment in manager.fragments) {
            if (fragment is SettingFragment){
                if(fragment.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    list.add(fragment)
                } else if(fragment.lifecycle.currentState == Lifecycle.State.STARTED) {
                    if (list.size > 1) {
                        // commit schedules the removal on the manager instead of running it at
                        // once, so the fragment leaves only after this method returns.
                        var transaction = manager.beginTransaction()
                        transaction.remove(list.last())
                        transaction.commit()
                    }
                }
            }
        }

        // The fragment's lifecycle moves to RESUMED only after onResume returns, so during this
        // call it normally reports STARTED and the refresh below runs.
        var currentState = this.lifecycle.currentState
        if(currentState == Lifecycle.State.STARTED) {
            var msg = "currentState: " + currentState
            // The anonymous object's enclosingMethod gives the name of the method that creates it,
            // so the message reads like "onResume currentState: STARTED".
            Log.d(SettingFragment::class.java.simpleName, object : Any() {}.javaClass.enclosingMethod?.name + " " + msg)
            // Lets the system choose the screen orientation again instead of keeping a fixed one.
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            // プリカウントTextView表示更新
            val textView: TextView = requireView().findViewById(R.id.textView_precount)
            // Shows the stored precount number as plain text.
            textView.text = ModelManager.appModel.mNumberOfPreCount.toString()

            (requireView().findViewById(R.id.minimumSeek) as SeekBar).progress =
                ((ModelManager.appModel.mMinimumTempoRate - ModelManager.appModel.mAppModelMinimumTempoRateMin
                        + 0.001) * 10).toInt()
            (requireView().findViewById(R.id.maximumSeek) as SeekBar).progress =
                ((ModelManager.appModel.mMaximumTempoRate - ModelManager.appModel.mAppModelMaximumTempoRateMin
                        + 0.001) * 10).toInt()

            (requireView().findViewById(R.id.minimumTempoRateTxt) as TextView).text =
                (((ModelManager.appModel.mMinimumTempoRate + 0.001)*100).toInt()).toString() + " %"
            (requireView().findViewById(R.id.maximumTempoRateTxt) as TextView).text =
                (((ModelManager.appModel.mMaximumTempoRate + 0.001)*100).toInt()).toString() + " %"

            // Only the toggle for the stored quality (0 low, 1 mid, 2 high) is checked and tinted
            // here. Any other value leaves all three toggles as inflated, and the colors of the
            // unchosen toggles are not set in this method.
            if(ModelManager.appModel.mVideoQuality == 0) {
                (requireView().findViewById(R.id.toggle_low) as ToggleButton).setChecked(true)
                (requireView().findViewById(R.id.toggle_low) as ToggleButton).setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))
            } else if(ModelManager.appModel.mVideoQuality == 1) {
                (requireView().findViewById(R.id.toggle_mid) as ToggleButton).setChecked(true)
                (requireView().findViewById(R.id.toggle_mid) as ToggleButton).setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))
            } else if(ModelManager.appModel.mVideoQuality == 2) {
                (requireView().findViewById(R.id.toggle_high) as ToggleButton).setChecked(true)
                (requireView().findViewById(R.id.toggle_high) as ToggleButton).setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))
            }

            // ラベル更新
            (requireView().findViewById(R.id.txt_video_quality) as TextView).text =
                getResources().getString(R.string.videoResolution)
            (requireView().findViewById(R.id.txt_precount_number) as TextView).text =
                getResources().getString(R.string.precountClick)
            (requireView().findViewById(R.id.txt_tempo_minimum) as TextView).text =
                getResources().getString(R.string.minTempo)
            (requireView().findViewById(R.id.txt_tempo_max) as TextView).text =
                getResources().getString(R.string.maxTempo)
            (requireView().findViewById(R.id.txt_information) as TextView).text =
                getResources().getString(R.string.infomation)
            (requireView().findViewById(R.id.txt_manual) as TextView).text =
                getResources().getString(R.string.manual)
            (requireView().findViewById(R.id.txt_agreement) as TextView).text =
                getResources().getString(R.string.licenseAgreement)
            (requireView().findViewById(R.id.txt_privacy) as TextView).text =
                getResources().getString(R.string.privacyPolicy)
            (requireView().findViewById(R.id.txt_opt_out) as TextView).text =
                getResources().getString(R.string.Privacy)
            (requireView().findViewById(R.id.txt_licence) as TextView).text =
                getResources().getString(R.string.openSourceLicense)
            (requireView().findViewById(R.id.txt_version) as TextView).text =
                getResources().getString(R.string.version)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs only the method name, with an empty message.
        Log.d(SettingFragment::class.java.simpleName, object : Any() {}.javaClass.enclosingMethod?.name + " " + "")

        // 言語設定
        languageEn = Locale.getDefault().getLanguage()

        // ProductVersionの格納
        val versionName = "1.3.1 (111)"
        (requireView().findViewById(R.id.textView_version) as TextView).text =
            versionName

        // The precount row opens InformationActivity with the boolean extra PRECOUNT set. Each row
        // that leaves this screen calls the Long lock first, and the quality toggles call the
        // Short one.
        requireView().findViewById<Button>(R.id.layout_precount).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                Log.d(LogTag, "onClick")
                val intent = Intent(requireActivity(), InformationActivity::class.java)
                intent.putExtra("PRECOUNT", true)
                startActivity(intent) // Activityに遷移
            }

        })
        // A ToggleButton flips its checked state before onClick runs, so isChecked is already the
        // new state. Checking low unchecks mid and high, tints low as selected and the others as
        // accent, and stores quality 0. If low is unchecked while neither other toggle is checked,
        // it is re-checked, so one option always stays selected.
        requireView().findViewById<ToggleButton>(R.id.toggle_low).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUIShort()
                if (requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked) {
                    requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked = false
                    requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked = false

                    (requireView().findViewById(R.id.toggle_low) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))
                    (requireView().findViewById(R.id.toggle_mid) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
                    (requireView().findViewById(R.id.toggle_high) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))

                    ModelManager.appModel.mVideoQuality = 0
                } else {
                    if(!(requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked) &&
                        !(requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked)){
                        requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked = true
                        (requireView().findViewById(R.id.toggle_low) as ToggleButton).
                        setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))

                        ModelManager.appModel.mVideoQuality = 0
                    }
                }
                // Saves after every click, including a click that ends with the same quality as
                // before.
                ModelManager.archiveAppModelObjects()
            }
        })
        // Follows the same exclusive-group rule as the low toggle, with mid as the selected toggle
        // and quality 1.
        requireView().findViewById<ToggleButton>(R.id.toggle_mid).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUIShort()
                if (requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked) {
                    requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked = false
                    requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked = false

                    (requireView().findViewById(R.id.toggle_low) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
                    (requireView().findViewById(R.id.toggle_mid) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))
                    (requireView().findViewById(R.id.toggle_high) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))

                    ModelManager.appModel.mVideoQuality = 1
                } else {
                    if(!(requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked) &&
                        !(requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked)){
                        requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked = true
                        (requireView().findViewById(R.id.toggle_mid) as ToggleButton).
                        setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))

                        ModelManager.appModel.mVideoQuality = 1
                    }
                }
                // Saves after every click, as the other toggles do.
                ModelManager.archiveAppModelObjects()
            }
        })
        // Follows the same exclusive-group rule, with high as the selected toggle and quality 2.
        requireView().findViewById<ToggleButton>(R.id.toggle_high).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUIShort()
                if (requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked) {
                    requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked = false
                    requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked = false

                    (requireView().findViewById(R.id.toggle_low) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
                    (requireView().findViewById(R.id.toggle_mid) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorAccent))
                    (requireView().findViewById(R.id.toggle_high) as ToggleButton).
                    setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))

                    ModelManager.appModel.mVideoQuality = 2
                } else {
                    if(!(requireView().findViewById<ToggleButton>(R.id.toggle_low).isChecked) &&
                        !(requireView().findViewById<ToggleButton>(R.id.toggle_mid).isChecked)){
                        requireView().findViewById<ToggleButton>(R.id.toggle_high).isChecked = true
                        (requireView().findViewById(R.id.toggle_high) as ToggleButton).
                        setTextColor(RecnShare.applicationContext().getColor(R.color.colorPrimaryDark))

                        ModelManager.appModel.mVideoQuality = 2
                    }
                }
                // Saves after every click, as the other toggles do.
                ModelManager.archiveAppModelObjects()
            }
        })
        // Opens the manual address from the URLManual string resource with a generic ACTION_VIEW
        // intent, which any app that handles that URI can receive.
        requireView().findViewById<Button>(R.id.layout_manual).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getResources().getString(R.string.URLManual))
                startActivity(intent)
            }

        })
        // Same as the manual row, using the URLEULA string resource.
        requireView().findViewById<Button>(R.id.layout_agreement).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getResources().getString(R.string.URLEULA))
                startActivity(intent)
            }

        })
        // Same as the manual row, using the URLPrivacyPolicy string resource.
        requireView().findViewById<Button>(R.id.layout_privacy).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getResources().getString(R.string.URLPrivacyPolicy))
                startActivity(intent)
            }
        })
        // Opens InformationActivity with the boolean extra OPT_OUT set instead of PRECOUNT.
        requireView().findViewById<Button>(R.id.layout_opt_out).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(view: View) {
                BaseActivity.setLockTouchUILong()
                val intent = Intent(requireActivity(), InformationActivity::class.java)
                intent.putExtra("OPT_OUT", true)
                startActivity(intent) // Activityに遷移
            }

        })
        requireView().findViewById<Button>(R.id.layout_license).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(v: View) {
                BaseActivity.setLockTouchUILong()
                val intent = Intent(
                    requireActivity(),
                    OssLicensesMenuActivity::class.java
                )
                // The license screen's title is set through a static call before startActivity, so
                // the screen shows it when it opens.
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.openSourceLicense))
                startActivity(intent) // Activityに遷移
            }

        })

        requireView().findViewById<RadioGroup>(R.id.radio_resolution).
        setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            }
        })

        // Turns progress back into a rate of the form mAppModelMinimumTempoRateMin + progress /
        // 10. With a minimum of 0.5, progress 3 gives 0.8 and the label "80 %". fromUser is
        // ignored, so the model is updated on every change, including changes made by code, but it
        // is saved only when a drag ends.
        requireView().findViewById<SeekBar>(R.id.minimumSeek).
        setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val msec = ModelManager.appModel.mAppModelMinimumTempoRateMin + (progress / 10.0f)
                // The label is built from the computed value, not read back from the model after
                // the setter.
                ModelManager.appModel.setMinimumTempoRate(msec)
                (requireView().findViewById(R.id.minimumTempoRateTxt) as TextView).text =
                    (((msec + 0.001)*100).toInt()).toString() + " %"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Saves once per drag, so the many progress changes during a drag do not each save.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                ModelManager.archiveAppModelObjects()
            }

        })

        // Mirrors the minimum bar, using the maximum rate's own base value,
        // mAppModelMaximumTempoRateMin.
        requireView().findViewById<SeekBar>(R.id.maximumSeek).
        setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val msec = ModelManager.appModel.mAppModelMaximumTempoRateMin + (progress / 10.0f)
                ModelManager.appModel.setMaximumTempoRate(msec)
                (requireView().findViewById(R.id.maximumTempoRateTxt) as TextView).text =
                    (((msec + 0.001)*100).toInt()).toString() + " %"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Saves once per drag, as the minimum bar does.
                ModelManager.archiveAppModelObjects()
            }

        })

        // The rear spinner is always set up, even from an empty size list. The front spinner is
        // set up only when the model has front sizes.
        initFrontVideoSpinnerRear()

        // With no front sizes, the front spinner, its divider and its label are hidden, so the
        // screen shows no empty front row.
        if(ModelManager.appModel.mVideoSizeListFront.size > 0) {
            initFrontVideoSpinnerFront()
        } else {
            (requireView().findViewById(R.id.front_video_spinner) as Spinner).visibility = View.GONE
            (requireView().findViewById(R.id.divider_front) as View).visibility = View.GONE
            (requireView().findViewById(R.id.txt_video_quality_front) as TextView).visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Fills the adapter with "width×height" strings in the same order as mVideoSizeListFront, so
     * an adapter position is also an index into that list. For example, a 1920 by 1080 entry shows
     * as "1920×1080".
     */
    private fun initFrontVideoSpinnerFront(){
        val sizeAdapter =
            ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item)
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        for (size in ModelManager.appModel.mVideoSizeListFront) {
            sizeAdapter.add(size.width.toString() + "×" + size.height.toString())
        }
        (requireView().findViewById(R.id.front_video_spinner) as Spinner).adapter = sizeAdapter
        requireView().findViewById<Spinner>(R.id.front_video_spinner).
        setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            // Copies the chosen size into the model's front width and height fields without
            // saving.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                ModelManager.appModel.mVideoWidthFront = ModelManager.appModel.mVideoSizeListFront[position].width
                ModelManager.appModel.mVideoHeightFront = ModelManager.appModel.mVideoSizeListFront[position].height
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        })
        // Selects the first entry that matches the stored front width and height. If no entry
        // matches, the spinner keeps its default position. The range is empty when the list is
        // empty.
        for (i in 0..(ModelManager.appModel.mVideoSizeListFront.size - 1)) {
            if(ModelManager.appModel.mVideoSizeListFront[i].width ==
                ModelManager.appModel.mVideoWidthFront &&
                ModelManager.appModel.mVideoSizeListFront[i].height ==
                ModelManager.appModel.mVideoHeightFront) {
                (requireView().findViewById(R.id.front_video_spinner) as Spinner).setSelection(i)
                break
            }
        }
    }

    /**
     * Builds the rear spinner the same way from mVideoSizeListRear, so rear adapter positions are
     * rear list indices.
     */
    private fun initFrontVideoSpinnerRear(){
        val sizeAdapter =
            ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item)
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        for (size in ModelManager.appModel.mVideoSizeListRear) {
            sizeAdapter.add(size.width.toString() + "×" + size.height.toString())
        }
        (requireView().findViewById(R.id.rear_video_spinner) as Spinner).adapter = sizeAdapter
        requireView().findViewById<Spinner>(R.id.rear_video_spinner).
        setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Copies the chosen size into the model's rear width and height fields without
                // saving.
                ModelManager.appModel.mVideoWidthRear = ModelManager.appModel.mVideoSizeListRear[position].width
                ModelManager.appModel.mVideoHeightRear = ModelManager.appModel.mVideoSizeListRear[position].height
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        })
        // Selects the first entry that matches the stored rear size. If none matches, the default
        // position stays, and an empty list makes the range empty.
        for (i in 0..(ModelManager.appModel.mVideoSizeListRear.size - 1)) {
            if(ModelManager.appModel.mVideoSizeListRear[i].width ==
                ModelManager.appModel.mVideoWidthRear &&
                ModelManager.appModel.mVideoSizeListRear[i].height ==
                ModelManager.appModel.mVideoHeightRear) {
                (requireView().findViewById(R.id.rear_video_spinner) as Spinner).setSelection(i)
                break
            }
        }
    }

}
