/*
 * Hosts a screen that hides the progress overlay and, on a fresh start, places a
 * RecordedPlayFragment in SubLayout, passing on the intent's "key" string. Each resume closes the
 * screen when any of four permissions is missing or RecnShare.firstCreate is set. Back presses are
 * handed to the edit or play fragment, found by class-name tag.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

/**
 * 編集表示活動
 *
 */
class RecordedEditActivity : BaseActivity() {
    private var mDataModel: String = ""
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)


        findViewById<FrameLayout>(R.id.progress_layout).visibility = View.GONE

        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            mDataModel = intent.getStringExtra("key")
            val videoPlayFragment = RecordedPlayFragment.newInstance()
            val arg = Bundle()
            arg.putString("key", mDataModel)
            videoPlayFragment.arguments = arg

            // The tag is the class simple name, which onBackPressed uses to find the fragment
            // again.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.SubLayout,
                    videoPlayFragment,
                    videoPlayFragment.javaClass.simpleName
                )
                .commit()
        }
    }

    /**
     * On resume.
     */
    override fun onResume() {
        super.onResume()

        val readPermission = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(this, CAMERA)
        val microphonePermission = ContextCompat.checkSelfPermission(this, RECORD_AUDIO)

        // Permissions can be revoked while the activity is in the background, so this runs on
        // every resume; finish does not return early, so the next check still runs.
        if (readPermission != PackageManager.PERMISSION_GRANTED ||
            writePermission != PackageManager.PERMISSION_GRANTED ||
            cameraPermission != PackageManager.PERMISSION_GRANTED ||
            microphonePermission != PackageManager.PERMISSION_GRANTED ) {
            finish()
        }

        if (RecnShare.firstCreate) finish()

    }

    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under "MODEL_KEY", a different key from the "key" extra read in onCreate.
        outState.putString("MODEL_KEY", mDataModel)
    }

    override fun onBackPressed() {
        // While lockTouch is set, back presses are dropped, including the default finish.
        if (lockTouch) {
            return
        }

        val reProc = supportFragmentManager.findFragmentByTag(RecordedEditFragment::class.java.simpleName)
        val plFragment = supportFragmentManager.findFragmentByTag(RecordedPlayFragment::class.java.simpleName)
        // The edit fragment is checked first, so it handles back when both are present; if neither
        // is found, nothing happens.
        if (reProc != null && reProc is RecordedEditFragment) {
            reProc.onBackPressed()
        } else  if (plFragment != null && plFragment is RecordedPlayFragment) {
            plFragment.onBackPressed()
        }
    }
}
