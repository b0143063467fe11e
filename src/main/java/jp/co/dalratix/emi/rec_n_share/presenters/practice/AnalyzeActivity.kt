/*
 * Shows the analysis screen. On first creation it puts a new AnalysisFragment into SubLayout and
 * hides the progress overlay. Each resume checks the storage, camera and audio permissions again
 * and closes the activity if any is missing or if RecnShare.firstCreate is set. Back presses do
 * nothing while BaseActivity.lockTouch is true; otherwise they also stop any playback still
 * running in MusicPlayAndRec.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class AnalyzeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)
        val progressLayout = findViewById<View>(R.id.progress_layout) as FrameLayout
        progressLayout.visibility = View.GONE
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so skipping the replace keeps that fragment and its state.
        if (savedInstanceState == null) {
            this.supportFragmentManager.beginTransaction()
                .replace(R.id.SubLayout, AnalysisFragment.newInstance())
                .commit()
        }
    }

    override fun onBackPressed() {
        // While touch is locked the press is swallowed completely, so neither the navigation nor
        // the playback stop happens.
        if (BaseActivity.lockTouch) return
        super.onBackPressed()
        if (MusicPlayAndRec.isPlaying) {
            MusicPlayAndRec.stopPlaying()
        }
    }

    override fun onResume() {
        super.onResume()
        val read_permission = ContextCompat.checkSelfPermission(
            this,
            "android.permission.READ_EXTERNAL_STORAGE"
                                                               )
        val write_permission = ContextCompat.checkSelfPermission(
            this,
            "android.permission.WRITE_EXTERNAL_STORAGE"
                                                                )
        val camera_permission = ContextCompat.checkSelfPermission(
            this,
            "android.permission.CAMERA"
                                                                 )
        val record_permission = ContextCompat.checkSelfPermission(
            this,
            "android.permission.RECORD_AUDIO"
                                                                 )
        // One missing permission is enough to finish. finish() does not return from this method,
        // so the firstCreate check below still runs.
        if (read_permission != PackageManager.PERMISSION_GRANTED
            || write_permission != PackageManager.PERMISSION_GRANTED
            || camera_permission != PackageManager.PERMISSION_GRANTED
            || record_permission != PackageManager.PERMISSION_GRANTED) {
            finish()
        }
        if (RecnShare.firstCreate) {
            finish()
        }
    }
}
