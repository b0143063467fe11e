/*
 * Hosts the song-selection flow in the single container R.id.SubLayout. On first creation it
 * places MusicSelectionMethodFragment, then may stack the media library or recent songs fragment
 * on top, so Back returns to the method screen. Each resume finishes the activity if any of four
 * permissions is missing or RecnShare.firstCreate is set. Back presses are ignored while lockTouch
 * is true or while a progress view is visible.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.MusicSelectionMethodFragment

class mediaLibraryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
	super.onCreate(savedInstanceState)
	setContentView(R.layout.activity_sub)
	// The progress overlay starts hidden.
	findViewById<FrameLayout>(R.id.progress_layout).visibility = View.GONE

	// After recreation the fragment manager restores fragments itself, so adding them again would
	// duplicate them.
	if (savedInstanceState == null) {
	supportFragmentManager.beginTransaction().replace(R.id.SubLayout, MusicSelectionMethodFragment.newInstance()).commit()

	// The stored selection picks the screen to open on top of the method screen.
	when (SongSelectRootPosition.getSelectSongPosition()) {
	    1 -> {
		supportFragmentManager.beginTransaction()
				.replace(R.id.SubLayout, MediaLibrarySelectFragment.newInstance())
				.addToBackStack(null)
				.commit()
	    }
	    2 -> {
		supportFragmentManager.beginTransaction()
				.replace(R.id.SubLayout, RecentSongFragment.newInstance())
				.addToBackStack(null)
				.commit()
	    }
	}
	}
    }

    override fun onPause() {
	super.onPause()
    }

    override fun onResume() {
	super.onResume()

	// Each of the four permissions must be granted.
	val permissionCheck_RE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
	val permissionCheck_WE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	val permissionCheck_CAM = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
	val permissionCheck_RA = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)

	if (permissionCheck_RE != PackageManager.PERMISSION_GRANTED || permissionCheck_WE != PackageManager.PERMISSION_GRANTED || permissionCheck_CAM != PackageManager.PERMISSION_GRANTED || permissionCheck_RA != PackageManager.PERMISSION_GRANTED) {
	    finish()
	}

	// Also finishes whenever this flag is set.
	if (RecnShare.firstCreate) {
	    finish()
	}
    }

    override fun onDestroy() {
	super.onDestroy()
    }

    override fun onBackPressed() {
	if (lockTouch) {
	    return
	}

	// The progress view may be absent from the layout, so it is null-checked; a visible one blocks
	// Back.
	if( findViewById<FrameLayout>(R.id.progress) != null) {
	    if (findViewById<FrameLayout>(R.id.progress).visibility != View.GONE) {
		return
	    }
	    super.onBackPressed()
	} else {
	    super.onBackPressed()
	}
    }
}
