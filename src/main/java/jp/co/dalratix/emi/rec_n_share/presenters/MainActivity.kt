/*
 * Runs the app's start screen: on a fresh launch it plays a fading logo splash, asks for storage,
 * camera and microphone permissions, then goes through the EULA screen or the opening animation
 * when needed, and finally fills the camera video size lists and installs MainFragment. Shared
 * flags on RecnShare (firstCreate, isInitialLaunch, isLogoAnimating) tie these steps together.
 * firstCreate stays true until startMainActivity installs the fragment, so a configuration change
 * before then reruns the splash and any change after it only rebuilds the fragment. The permission
 * request and the EULA activity both use request code 1000.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat

import java.util.Locale

import jp.co.dalratix.emi.ppeulalibrary.PpEulaAgreementActivity
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.business.MediaCodecCapabilities
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation.OpeningAnimation
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions
import jp.co.dalratix.emi.usbaudiomidilib.UsbUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class MainActivity : BaseActivity() {
    /**
     * Passed to startMainActivity, where a non-null bundle makes that method return before it
     * installs the fragment.
     */
    private var saveState: Bundle? = null
    /**
     * Order matters: onRequestPermissionsResult reads grantResults at indices 0 to 3 in this order
     * and needs all four granted.
     */
    private val arrayOfPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Set when the user is sent to the app's settings page from the permission dialog, so the next
     * onResume asks for the permissions again instead of only rechecking them.
     */
    private var isViewPermissionSetting: Boolean = false
    /**
     * Kept so the permission dialog can be dismissed in onPause and before each new check, which
     * leaves at most one such dialog open.
     */
    private var alertDialog: AlertDialog? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // During startup a landscape screen is forced to portrait, which fires this callback
        // again; the portrait pass then locks the orientation and restarts the splash.
        if (RecnShare.firstCreate) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                splashAnimation()
            }
        } else {
            // Once startup is done, a configuration change only rebuilds the fragment.
            reload()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only a saved bundle whose LOCALE equals the current language falls through to restart
        // the splash; any other bundle, including one without that key, leaves the activity
        // showing just its layout.
        savedInstanceState?.let {
            val lang: String = Locale.getDefault().language       // ja (for example)
            val saveLang: String? = it.getString("LOCALE")        // null for not found the savedInstance.
            if (saveLang != lang) {                               // language changed from the savedInstance
                return                                            // killed and recreate from systemUi
            }
        }
        // Marks startup as in progress until startMainActivity clears it.
        RecnShare.firstCreate = true
        RecnShare.isMemoryWarningDialogFlag = false                 // turn off for kill and recreate
        splashAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the settings page asks for the permissions again; otherwise validation
        // either shows the dialog or moves on to the main screen.
        if (isViewPermissionSetting) {
            isViewPermissionSetting = false
            Timber.d("request Permissions")
            ActivityCompat.requestPermissions(this, arrayOfPermissions, 1000)
        } else {
            Timber.d("request validateUserPermissions")
            validateUserPermissions()
        }
    }

    override fun onPause() {
        super.onPause()
        // Dropped on pause; validateUserPermissions builds it again on the next resume if
        // permissions are still missing.
        if (alertDialog != null) {
            alertDialog!!.dismiss()
            alertDialog = null
        }
    }

    override fun onStop() {
        super.onStop()
        // Logs the current method name, read through an anonymous object's enclosingMethod.
        Log.d(MainActivity::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ")
        // Model objects are archived only after startup has finished.
        if (!RecnShare.firstCreate) {
            ModelManager.archiveAppModelObjects()
        }
    }

    override fun onBackPressed() {
        // Back is ignored while touches are locked or while the progress group is visible.
        if (lockTouch) return
        findViewById<Group>(R.id.progress_layout_group)?.let {
            if (it.visibility == View.VISIBLE) return
        }
        RecnShare.onBackPressed()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1000 here is the EULA activity started from onRequestPermissionsResult; when the
        // user agrees (RESULT_OK), the opening animation starts. Its request code of -1 asks for
        // no result back.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            val intent = Intent(this, OpeningAnimation::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000 && grantResults.isNotEmpty()) {
            // All four permissions must be granted; any denial falls to the else branch, which
            // checks again and shows the dialog.
            if (grantResults[0] == PERMISSION_GRANTED &&
                grantResults[1] == PERMISSION_GRANTED &&
                grantResults[2] == PERMISSION_GRANTED &&
                grantResults[3] == PERMISSION_GRANTED) {
                // A true result means the agreement screen has to be shown, and its outcome comes
                // back through onActivityResult.
                if (PpEulaAgreementActivity.prepareAgreements(RecnShare.applicationContext(),
                                                              Locale.getDefault(),
                                                              getString(R.string.URLEULA),
                                                              getString(R.string.URLPrivacyPolicy))) {
                    val intent = Intent(this, PpEulaAgreementActivity::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(intent, 1000, null)
                    } else {
                        startActivityForResult(intent, 1000)
                    }
                } else {             //  No need to show EULA again.
                    // Only during startup: on the initial launch the opening animation is shown,
                    // otherwise USB permission is requested and the main screen is set up at once.
                    if (RecnShare.firstCreate) {
                        if (RecnShare.isInitialLaunch) {
                            val intent = Intent(this, OpeningAnimation::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                startActivityForResult(intent, -1, null)
                            } else {
                                startActivityForResult(intent, -1)
                            }
                        } else {
                            Timber.d("UsbUtil requestUsbPermission")
                            UsbUtil.requestUsbPermission()
                            startMainActivity(saveState)
                        }
                    }
                }
            } else {
                Timber.d("request validateUserPermissions")
                validateUserPermissions()
            }
        }
    }
    private fun validateUserPermissions() {
        if (alertDialog != null) {
            alertDialog!!.dismiss()
            alertDialog = null
        }
        // With permissions granted, startup goes on only once the initial launch and the logo
        // animation are both over; until then the end of the splash or the permission result moves
        // it forward.
        if (!hasValidPermissions()) {
            showRequirePermissionDialog()
        } else if (!RecnShare.isInitialLaunch && !RecnShare.isLogoAnimating) {
            startMainActivity(saveState)
        }
    }

    private fun showRequirePermissionDialog() {
        Timber.d("request require permission")
        alertDialog = AlertDialog.Builder(this).apply {
            setCancelable(false)
            setMessage(R.string.AuthorityError)
            setPositiveButton(R.string.OK) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
                isViewPermissionSetting = true
            }
        }.create()
        // Polls every 500 ms off the main thread until the logo is hidden, so the dialog never
        // shows over the splash. Example: if the logo hides at 1.2 s, the checks at 0.5 s and 1.0
        // s still see it, and the dialog shows after the check at about 1.5 s, if the activity is
        // still alive.
        CoroutineScope(Dispatchers.Default).launch {
            delay(500)
            while (!isFinishing && !isDestroyed && (findViewById<ImageView>(R.id.logo_image)).visibility == View.VISIBLE) {
                delay(500)
            }
            withContext(Dispatchers.Main) {
                if (!isFinishing && !isDestroyed) alertDialog?.show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Of these keys, onCreate reads back only LOCALE.
        outState.putBoolean("FIRST_CREATE", RecnShare.firstCreate)      // use at killed and recreate
        outState.putInt("ORIENTATION", resources.configuration.orientation)
        outState.putString("LOCALE", Locale.getDefault().language)   // language (ja, en, etc.)
    }

    private fun startMainActivity(savedInstanceState: Bundle?) {
        val marker = object {}
        val name = Thread.currentThread().name
        Log.d(MainActivity::class.java.simpleName, "${marker.javaClass.enclosingMethod?.name} $name")
        // touch the singletons so they are initialized here
        AudioRecordTask.javaClass.getDeclaredConstructor()
        MusicPlayAndRec.javaClass.getDeclaredConstructor()
        // A non-null bundle returns here, after the singletons have been touched but before any
        // fragment is installed.
        savedInstanceState?.let {
            return
        }

        if (RecnShare.firstCreate) {
            // Cleared before the fragment is installed, so later calls from onResume or the
            // permission result add no second fragment, and later configuration changes take the
            // reload path.
            RecnShare.firstCreate = false
            initVideoSizeList()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.MainLayout, MainFragment.newInstance())
                    .commit()
        }
    }

    private fun splashAnimation() {
        // If the database is not ready, a dialog offers to continue with the default database,
        // which retries the splash, or to cancel, which finishes the task.
        if (RecnShare.isRealmReady) {
            val logo = findViewById<ImageView>(R.id.logo_image)
            logo.visibility = View.VISIBLE
            // Fades in and then back out; the turnaround fires onAnimationRepeat, and the end
            // hides the logo, clears isLogoAnimating and asks for permissions.
            val animation = createLogoAnimation()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<ImageView>(R.id.logo_image).visibility = View.GONE
                    RecnShare.isLogoAnimating = false
                    Timber.d("request Permissions")
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOfPermissions, 1000)
                }
                override fun onAnimationRepeat(animation: Animation?) {
                    // The model is unarchived during the splash unless it is already ready to
                    // write.
                    if (!ModelManager.readyToWrite)
                        ModelManager.unarchiveObjects()
                }
            })
            findViewById<ImageView>(R.id.logo_image).startAnimation(animation)
        } else {
            AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.ErrorDataMigrationTitle)
                    .setMessage(R.string.ErrorDataMigrationDetails)
                    .setPositiveButton(R.string.OK) { _, _ ->
                        RecnShare.continueWithDefaultRealmDatabase()
                        splashAnimation()
                    }
                    .setNegativeButton(R.string.CancelStr) { _,_ ->
                        this.finishAndRemoveTask()
                    }
                    .show()
        }
    }

    private fun createLogoAnimation(): Animation {
        val context: Context? = RecnShare.applicationContext()
        return AnimationUtils.loadAnimation(context, R.anim.alpha_fadein).apply {
            repeatMode = Animation.REVERSE
            // A repeatCount of 1 runs the animation twice in all, once forward and once in
            // reverse.
            repeatCount = 1
        }
    }

    private fun reload() {
        // Removes every current fragment, each in its own transaction, before a new MainFragment
        // replaces the layout's content.
        if (supportFragmentManager.fragments.size > 0) {
            for (i in 0.. supportFragmentManager.fragments.size - 1) {
                supportFragmentManager.beginTransaction().remove(supportFragmentManager.fragments[i]).commit()
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.MainLayout, MainFragment.newInstance())
            .commit()
    }

    /**
     * Fills the rear list from camera index 0, and the front list from index 1 only when at least
     * two camera IDs exist. A stored width or height of 0 counts as unset and is replaced by the
     * default size taken from the list. Any exception is logged, and fields not yet assigned keep
     * their values.
     */
    private fun initVideoSizeList() {
        val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val idList = cm.cameraIdList
        try {
            ModelManager.appModel.mVideoSizeListRear = getVideoSizeList(0).toMutableList()

            // fall back to the default size when none is stored
            if (ModelManager.appModel.mVideoWidthRear == 0 ||
                ModelManager.appModel.mVideoHeightRear == 0) {
                val videoSize = MediaCodecCapabilities.getDefaultVideoSize(ModelManager.appModel.mVideoSizeListRear)
                ModelManager.appModel.mVideoWidthRear = videoSize.width
                ModelManager.appModel.mVideoHeightRear = videoSize.height
            }

            if (idList.size >= 2) {
                ModelManager.appModel.mVideoSizeListFront = getVideoSizeList(1).toMutableList()

                // fall back to the default size when none is stored
                if (ModelManager.appModel.mVideoWidthFront == 0 ||
                    ModelManager.appModel.mVideoHeightFront == 0) {
                    val videoSize = MediaCodecCapabilities.getDefaultVideoSize(ModelManager.appModel.mVideoSizeListFront)
                    ModelManager.appModel.mVideoWidthFront = videoSize.width
                    ModelManager.appModel.mVideoHeightFront = videoSize.height
                }
            }
        } catch (e: Exception) {
            Timber.d(e.message.toString())
        }
    }

    /**
     * Looks up the camera ID at the given position in cameraIdList and returns the MediaRecorder
     * output sizes filtered by MediaCodecCapabilities. A missing ID, characteristics or stream map
     * throws "Cannot get available preview/video sizes", and a null filtered list throws the other
     * message. Example: index 1 on a device with one camera gives a null ID and the first
     * exception.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun getVideoSizeList(index: Int): List<Size> {
        val cm = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val idList = cm.cameraIdList
        val id = idList.getOrNull(index)
        val cc = id?.let { cm.getCameraCharacteristics(it) }

        cc?.let {
            var sizes: Array<Size>? = null
            var sizeList: List<Size>? = null
            val map = it.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            map?.let {
                sizes = it.getOutputSizes(MediaRecorder::class.java)
                sizeList = MediaCodecCapabilities.getVideoSizeList(sizes)
                return sizeList ?: throw RuntimeException("Cannot get Video Size List")
            }
        }
        throw RuntimeException("Cannot get available preview/video sizes")
    }
}
