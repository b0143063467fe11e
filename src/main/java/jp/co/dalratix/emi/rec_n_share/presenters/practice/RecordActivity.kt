/*
 * Hosts the recording flow in a single container. On first creation it chooses a video or song
 * recording fragment from the "isVideo" extra and passes it the music file and camera flag. Each
 * resume finishes the activity if the storage read, storage write, camera or microphone permission
 * is missing, or if RecnShare.firstCreate is set. Unless touch is locked, back presses are
 * forwarded to the preview, song or video fragment found by its class-name tag, checked in that
 * order.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.OnBackPressedListener
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class RecordActivity : BaseActivity()
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_sub)
		val layout = findViewById(R.id.progress_layout) as FrameLayout
		layout.setVisibility(View.GONE)


		// Runs only on first creation. After recreation, the fragment manager restores the
		// fragment already in SubLayout, and adding another would stack a duplicate.
		if (savedInstanceState == null)
		{
			val intent = intent
			// Defaults to video when the extra is absent.
			val isVideo = intent.getBooleanExtra("isVideo", true)
			val musicFile = intent.getStringExtra("MusicFile")
			val inCamera = intent.getBooleanExtra("InCamera", false)
			val bundle = Bundle()
			bundle.putString("MusicFile", musicFile)
			bundle.putBoolean("InCamera", inCamera)
			val fragment: Fragment =
					if (isVideo) RecordingVideoFragment.newInstance()
					else RecordingSongFragment.newInstance()
			fragment.arguments = bundle
			// The tag is the class's simple name, which is what onBackPressed searches by.
			val fragmentName = fragment.javaClass.simpleName
			supportFragmentManager
					.beginTransaction()
					.replace(R.id.SubLayout, fragment, fragmentName)
					.commit()
		}
	}

	override fun onResume()
	{
		super.onResume()

		val c: Context = this@RecordActivity
		val permissionRead = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE)
		val permissionWrite = ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		val permissionCam = ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA)
		val permissionMic = ContextCompat.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO)

		// A single missing permission ends the activity rather than prompting for it.
		if (permissionRead != PackageManager.PERMISSION_GRANTED ||
				permissionWrite != PackageManager.PERMISSION_GRANTED ||
				permissionCam != PackageManager.PERMISSION_GRANTED ||
				permissionMic != PackageManager.PERMISSION_GRANTED) {
			finish()
		}

		if(RecnShare.firstCreate){
			finish()
		}
	}

	override fun onBackPressed() {
		// Nothing falls back to the default back behaviour. If no matching fragment is found, back
		// does nothing.
		if(lockTouch){
			return
		}

		val pragment = supportFragmentManager.findFragmentByTag(PreviewFragment::class.java!!.getSimpleName())
		val songfragment = supportFragmentManager.findFragmentByTag(RecordingSongFragment::class.java!!.getSimpleName())
		val videofragment= supportFragmentManager.findFragmentByTag(RecordingVideoFragment::class.java!!.getSimpleName())

		// Preview is checked first, so it takes the press when both it and a recording fragment
		// are found.
		if(pragment is PreviewFragment)
		{
			val listener = pragment as OnBackPressedListener
			listener.onBackPressed()
		}
		else if (songfragment is RecordingSongFragment)
		{
			val listener = songfragment as OnBackPressedListener
			listener.onBackPressed()
		}
		else if (videofragment is RecordingVideoFragment)
		{
			val listener = videofragment as OnBackPressedListener
			listener.onBackPressed()
		}
	}
}
