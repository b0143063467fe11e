/*
 * Shows one recorded take, chosen by the "key" argument, with its type icon, artwork, title, date
 * and preview image, and wires buttons for back, rename, play, share, edit and delete.
 * onViewCreated looks the take up in ModelManager.recordModels and stores it in recordModel, which
 * every handler, onResume, onPause, isStorageAvailable, onDestroy and the nested
 * ShareFileAsyncTask later read. Sharing uses the existing mixdown file, or runs
 * ShareFileAsyncTask to build it first; shareFileEx then opens a chooser whose pick is broadcast
 * to SharingResultReceiver for analytics. isMixDownFileCreating is raised when the task starts and
 * cleared on success, and onDestroy deletes the mixdown file while it is still raised.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.lang.ref.SoftReference
import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.GetFreeSpaceStrage
import jp.co.dalratix.emi.rec_n_share.databinding.FragmentRecordedPlayBinding
import jp.co.dalratix.emi.rec_n_share.presenters.OnBackPressedListener
import jp.co.dalratix.emi.rec_n_share.presenters.VideoPlayActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity.Companion.lockTouch
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity.Companion.setLockTouchUILong

class RecordedPlayFragment : Fragment(),OnBackPressedListener {

    /**
     * Set only in onViewCreated, and only when ModelManager holds records; internal so the nested
     * ShareFileAsyncTask can read it.
     */
    internal lateinit var recordModel:RecordModel
    private val logTag: String = this::class.java.simpleName
    /**
     * Id read from the "key" argument; forwarded as "MODEL_KEY" to VideoPlayActivity and to
     * RecordedEditFragment.
     */
    private var mRecordId:String = ""

    /**
     * Formats the take's date as year/month/day followed by 24-hour time, using the device's
     * default locale.
     */
    private val dataFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    /**
     * Set in onCreateView; the handlers use safe calls on it.
     */
    private var binding: FragmentRecordedPlayBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRecordedPlayBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Used once in onViewCreated to grab the first video frame, and released in onDestroy.
     */
    private var metaData: MediaMetadataRetriever = MediaMetadataRetriever()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "onViewCreated " + Process.myTid())
        // The argument is required; the !! throws if the caller did not set "key".
        mRecordId = requireArguments().getString("key")!!
        // With no records, nothing is bound and recordModel stays uninitialized; onResume, onPause
        // and isStorageAvailable check the map size before touching it.
        if (ModelManager.recordModels.size <= 0) {
            return
        }

        // A non-empty map that lacks this id is treated as a broken state and throws.
        val model = ModelManager.recordModels[mRecordId] ?: throw AssertionError("$mRecordId not exist in RecordedModels.")

        recordModel = model
        Log.d(logTag, "RecordModel [" + recordModel.mIdentifier + "]")
        if(recordModel.mIsVideo) {
            requireView().findViewById<ImageView>(R.id.song_icon_play).setImageResource(R.drawable.recorded_song_type_video)
        }
        else
        {
            requireView().findViewById<ImageView>(R.id.song_icon_play).setImageResource(R.drawable.ic_recorded_song_type_sound)
        }

        // Artwork loads only when a local item matches the backing song URL; the placeholder is
        // no_song for takes without music and the generic artwork otherwise, and it stays until
        // the image loads.
        ModelManager.getLocalFileItemFromTitle(recordModel.mBackingSongURL)?.let {
            val drawable = if (recordModel.isNoMusic())
                resources.getDrawable(R.drawable.no_song, requireActivity().theme)
            else
                resources.getDrawable(R.drawable.ic_art_work_alt, requireActivity().theme)
            if (drawable != null) {
                Picasso.get()
                    .load(it.artwork)
                    .placeholder(drawable)
                    .into(requireView().findViewById<CircleImageView>(R.id.art_work))
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_recordedTitle).text = recordModel.mTitle

        requireView().findViewById<AppCompatTextView>(R.id.tv_date).text = dataFormat.format(recordModel.mDate)

        // Back finishes the host activity.
        requireView().findViewById<ImageButton>(R.id.iv_recordedBack).setOnClickListener {
            setLockTouchUILong()
            requireActivity().finish()
        }

        // Tapping the title opens a rename dialog prefilled with the current title and fully
        // selected, so typing replaces it.
        requireView().findViewById<TextView>(R.id.title_layout_play).setOnClickListener {
            setLockTouchUILong()
            val v = View.inflate(requireActivity(), R.layout.dialog, null)
            val et = v.findViewById<View>(R.id.dialogEditText) as EditText
            et.requestFocus()
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(resources.getString(R.string.RenameTitle))
            alertDialog.setMessage(resources.getString(R.string.RenameSentence))
            alertDialog.setView(v)
            et.setText(recordModel.mTitle)
            et.selectAll()
            alertDialog.setPositiveButton(R.string.RenameSave){ _ , _ ->
                setLockTouchUILong()
                // The model is written to ModelManager only when the text changed; the label below
                // is refreshed in both cases.
                if (et.text.toString() != recordModel.mTitle) {
                    recordModel.mTitle = et.text.toString()
                    ModelManager.updateRecordModel(recordModel)
                }
                // タイトルは更新する
                requireView().findViewById<AppCompatTextView>(R.id.tv_recordedTitle).text = et.text.toString()
            }
            alertDialog.setNegativeButton(resources.getString(R.string.RenameSaveCancel), null)
            val dg  = alertDialog.create()
            // Asks for the soft keyboard to show with the dialog; the window exists once create()
            // has run.
            dg.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dg.show()

        }

        // Playback starts only when the storage check passes; the progress overlay is shown and
        // both analytics events are sent before VideoPlayActivity opens with the record id.
        requireView().findViewById<ImageButton>(R.id.tb_recordedPlay).setOnClickListener {
            if(isStorageAvailable()) {
                binding?.progressLayoutShare?.visibility = View.VISIBLE

                FirebaseAnalyticsWrapper.Event.RecordPlay.sendEvent()
                AdjustManager.Event.PlayBack.sendEvent()

                setLockTouchUILong()

                val intent = Intent(this.requireActivity().application, VideoPlayActivity::class.java)
                intent.putExtra("MODEL_KEY", mRecordId)
                startActivity(intent)
            }
        }

        // An existing mixdown file is shared at once; otherwise the user confirms before the
        // mixdown is built.
        requireView().findViewById<ImageView>(R.id.iv_recordedUpload).setOnClickListener {
            setLockTouchUILong()
            val shareFile = File(recordModel.mixdownFileURL())
            if (shareFile.exists()) {
                shareFileEx(shareFile)
            } else {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle(resources.getString(R.string.ShareTitle))
                alertDialog.setMessage(resources.getString(R.string.ShareSentence))
                alertDialog.setPositiveButton(resources.getString(R.string.ShareOK)){ _ , _ ->
                    setLockTouchUILong()
                    // 画面の向きを固定します。
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    // The overlay stays up until onPostExecute hides it; the orientation lock
                    // above is also reset there.
                    requireView().findViewById<FrameLayout>(R.id.progress_layout_share).visibility = View.VISIBLE
                    // The task is kept in shareFileAsyncTask and holds this fragment only through
                    // a SoftReference.
                    shareFileAsyncTask = ShareFileAsyncTask(this)
                    shareFileAsyncTask!!.execute()
                }
                alertDialog.setNegativeButton(resources.getString(R.string.ShareCancel)){ _, _ ->
                    //処理無し
                }
                alertDialog.show()
            }
        }

        // Edit replaces SubLayout with RecordedEditFragment under the same id and adds it to the
        // back stack, so back returns to this screen.
        requireView().findViewById<ImageView>(R.id.iv_recordedEdit).setOnClickListener {
            setLockTouchUILong()

            if (isStorageAvailable()) {
                binding?.progressLayoutShare?.visibility = View.VISIBLE

                val fragmentTag: String = RecordedEditFragment::class.java.simpleName
                val fragment = RecordedEditFragment.newInstance()
                val bundle = Bundle()
                bundle.putString("MODEL_KEY", mRecordId)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.SubLayout, fragment, fragmentTag).addToBackStack(null).commit()
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_recordedDelete).setOnClickListener {
            setLockTouchUILong()

            val alertDialog = AlertDialog.Builder(activity , R.style.AlertDialogStyle_Warning)
            alertDialog.setTitle(resources.getString(R.string.RecordDeleteTitle))
            alertDialog.setMessage(resources.getString(R.string.RecordDeleteSentence))
            alertDialog.setPositiveButton(resources.getString(R.string.RecordDelete)) { _, _ ->
                setLockTouchUILong()

                // The take is removed through ModelManager, then the activity closes, since this
                // screen has nothing left to show.
                ModelManager.deleteRecordModel(recordModel)

                requireActivity().finish()
            }
            alertDialog.setNegativeButton(resources.getString(R.string.RecordDeleteCancel)) { _, _ ->
                //処理無し
            }
            // alertDialog を表示する
            alertDialog.show()
        }

        // For video takes the preview is the frame at time 0 (microseconds); if none can be
        // decoded, the layout's own image stays.
        if (recordModel.mIsVideo) {
            metaData.setDataSource(recordModel.mVideoFileURL)
            val bitmap: Bitmap? = metaData.getFrameAtTime(0)
            if (bitmap != null) {
                requireView().findViewById<ImageButton>(R.id.video_image).setImageBitmap(bitmap)
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(logTag, "onViewStateRestored")
    }


    /**
     * For audio takes with a stored image URI, the image is shown while the fragment is resumed
     * and cleared again in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (ModelManager.recordModels.size> 0) {
            if(!recordModel.mIsVideo) {
                if(recordModel.mImage != "") {
                    requireView().findViewById<ImageButton>(R.id.video_image).setImageURI(Uri.parse(recordModel.mImage))
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (ModelManager.recordModels.size > 0) {
            if (!recordModel.mIsVideo) {
                requireView().findViewById<ImageButton>(R.id.video_image).setImageURI(null)
            }
        }
    }


    /**
     * Builds the mixdown file on a background thread, then shares it or shows an error. The task
     * does not use its vararg models; it reads recordModel from the fragment, and every step
     * checks that the SoftReference still returns one.
     */
    class ShareFileAsyncTask(context: RecordedPlayFragment) : AsyncTask<RecordModel, Void, Boolean>() {
        private val fragmentReference: SoftReference<RecordedPlayFragment> = SoftReference(context)

        private var errMsg: String = ""

        override fun onPreExecute() {
            // Raised before the background work starts, so onDestroy treats an unfinished file as
            // leftover and deletes it.
            fragmentReference.get()?.isMixDownFileCreating = true
        }

        override fun doInBackground(vararg modelArray: RecordModel): Boolean {
            fragmentReference.get()?.let {
                // Only success clears the flag; after a failure it stays raised, so onDestroy
                // later deletes whatever file was written. If the fragment is gone, the result is
                // false.
                when (it.recordModel.mixdown(it.recordModel.mixdownFileURL())) {
                    true -> {
                        it.isMixDownFileCreating = false
                        return true
                    }
                    else -> {
                        // Filled on the background thread and read in onPostExecute to show the
                        // error.
                        errMsg = RecnShare.applicationContext().getString(R.string.ErrorMixdownFailedText)
                        return false
                    }
                }
            }
            return false
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // Acts only while the fragment is still added: it hides the overlay through the
            // activity's view tree, resets the orientation, then shares the file or shows errMsg.
            fragmentReference.get()?.takeIf { it.isAdded }?.let { fragment: RecordedPlayFragment ->
                fragment.requireActivity().findViewById<View>(R.id.progress_layout_share)?.visibility = View.GONE
                val act: Activity = fragment.requireActivity()
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                if (result) {
                    fragmentReference.get()?.shareFileEx(File(fragment.recordModel.mixdownFileURL()))
                } else {
                    val alertDialog = AlertDialog.Builder(fragment.requireActivity())
                    alertDialog.setTitle(R.string.ErrorTitle)
                    alertDialog.setMessage(errMsg)
                    alertDialog.setPositiveButton(R.string.OK, null)
                    alertDialog.show()
                }
            }
        }
    }

    /**
     * Last started mixdown task.
     */
    internal var shareFileAsyncTask: ShareFileAsyncTask? = null
    internal fun shareFileEx(shareFile: File) {
        if (shareFile.exists()) {
            val uri = FileProvider.getUriForFile(RecnShare.applicationContext(), "jp.co.dalratix.emi.rec_n_share.fileprovider", shareFile)

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = if(recordModel.mIsVideo) "video/*" else if (recordModel.mImage == "") "audio/*" else "video/*"
            }
            // The chooser reports the app the user picked by broadcasting to SharingResultReceiver
            // through this sender; request code 0 with FLAG_UPDATE_CURRENT reuses a single
            // PendingIntent.
            val intent = Intent(activity, SharingResultReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            startActivity(Intent.createChooser(shareIntent, null, pendingIntent.intentSender))
        } else {
            // When the file is missing, a non-cancelable error dialog is shown instead of the
            // chooser.
            AlertDialog.Builder(requireActivity()).setCancelable(false).setTitle(R.string.ErrorTitle).setMessage(R.string.ErrorNoFileText).setPositiveButton(R.string.OK, null).show()
        }
    }
    /**
     * Receives the chooser's result and treats every extra in it as a ComponentName. For each one
     * it looks up the app's label and sends the Share and Shared analytics events keyed by that
     * label.
     */
    class SharingResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) return
            context.packageManager?.let { pm: PackageManager ->
                intent?.let { it: Intent ->
                    val bundle : Bundle = it.extras ?: return
                    bundle.keySet()?.forEach {
                        val appComponentName = it.let { it1 ->
                            intent?.extras?.get(it1) as ComponentName
                        }
                        // A package that cannot be found, or a label that is not a String, is only
                        // logged, and no event is sent for it.
                        try {
                            val applicationInfo = pm.getApplicationInfo(appComponentName.packageName, PackageManager.GET_META_DATA)
                            val applicationName: String = pm.getApplicationLabel(applicationInfo) as String
                            // 実行中のメソッド名を付けてログ出力する
                            Log.d(SharingResultReceiver::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} $applicationName")
                            FirebaseAnalyticsWrapper.Event.Share.sendEvent(mapOf("type" to applicationName))
                            AdjustManager.Event.Shared.sendEvent(mapOf(AdjustManager.PARAMETER_KEY_PAGE to applicationName))
                        } catch (e: Exception) {
                            Log.d(SharingResultReceiver::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} Sharing app name not found.")
                            Log.getStackTraceString(e)
                        }
                    }

                }
            }
        }
    }

    /**
     * Sums the sizes of the music and audio files that exist; a missing file adds zero. With 3 MB
     * of music and 5 MB of audio, 8 MB is passed to GetFreeSpaceStrage, which decides using the
     * record warning text. With no records it returns true without checking.
     */
    private fun isStorageAvailable(): Boolean {
        if (ModelManager.recordModels.size == 0) {
            return true
        }
        var fileSize: Long = 0
        val fileList = listOf<String>(recordModel.mMusicFileURL, recordModel.mAudioFileURL)
        fileList
            .forEach {
                val file = File(it)
                if (file.exists()) {
                    fileSize += file.length()
                    Log.d(logTag, "$it fileSize : ${file.length()} byte" )
                }
            }
        return GetFreeSpaceStrage.isStorageAvailable(requireContext(), R.string.MemoryWarningRecordSentence, fileSize)
    }

    override fun onBackPressed() {
        // Ignored while touch is locked. The lock is then set before the overlay check, so a
        // blocked press still locks touch.
        if (lockTouch) return
        setLockTouchUILong()
        val progressLayoutVisivility = requireView().findViewById<FrameLayout>(R.id.progress_layout_share).visibility
        // A visible progress overlay means playback, edit or mixdown is under way, and back is
        // ignored.
        if (progressLayoutVisivility == View.VISIBLE) {
            return
        }

        requireActivity().finish()
    }

    // 中断した時に残骸を削除する
    override fun onDestroy() {
        super.onDestroy()
        // Frees the retriever and, if the mixdown flag is still raised, deletes the partial or
        // failed mixdown file.
        metaData.release()
        if (isMixDownFileCreating) {
            val path = recordModel.mixdownFileURL()
            File(path).let {
                if (it.exists()) {
                    it.delete()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hides the overlay as INVISIBLE; onBackPressed checks only for VISIBLE, so it no longer
        // blocks back.
        binding?.progressLayoutShare?.visibility = View.INVISIBLE
    }

    /**
     * Raised in onPreExecute and cleared only when the mixdown succeeds.
     */
    private var isMixDownFileCreating = false

    companion object {
        /**
         * Takes no arguments; the caller must set "key" in the arguments, because onViewCreated
         * requires it.
         */
        fun newInstance(): RecordedPlayFragment {
            return RecordedPlayFragment()
        }


    }
}
