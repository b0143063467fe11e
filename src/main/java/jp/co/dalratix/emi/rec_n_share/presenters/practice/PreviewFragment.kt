/*
 * Builds the preview screen for one recording. onViewCreated reads the record key and sound-only
 * flag from the arguments, fills in the song title and artist from ModelManager.currentMusicModel,
 * wires the play, discard and save buttons, and draws the video's first frame. Saving writes the
 * edited title and video flag into the record model and finishes the activity. Discarding asks for
 * confirmation, then deletes the model through ModelManager. dialogFrag stays set while the
 * discard dialog is open, and onResume loads the artwork with Picasso.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.OnBackPressedListener
import jp.co.dalratix.emi.rec_n_share.presenters.VideoPlayActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

/**
 * Shows one recorded take for playback, saving under a title, or discarding. Its arguments must
 * hold "filepath", the key into ModelManager.recordModels, and may hold "SoundOnly".
 */
class PreviewFragment : Fragment(), OnBackPressedListener {

    private val LogTag = javaClass.simpleName
    private val FILE_PATH_KEY = "filepath"
    private val SOUND_ONLY_KEY = "SoundOnly"
    private val MODEL_KEY = "MODEL_KEY"

    /**
     * Set when cancelDialog opens the discard dialog and cleared by any of its buttons or by
     * cancelling it. onBackPressed checks it so a second dialog is not stacked on the first.
     */
    private var dialogFrag = false

    /**
     * Key into ModelManager.recordModels, taken from the arguments. The save and discard actions
     * look the model up again by this key when they run.
     */
    private var filepath : String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_preview, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var soundOnly = false
        val bundle = arguments
        // Arguments must be set before the view is created, because a missing bundle throws here.
        filepath = bundle!!.getString(FILE_PATH_KEY)
        soundOnly = bundle!!.getBoolean(SOUND_ONLY_KEY,false)

        val metaRetriever = MediaMetadataRetriever()

        // All setup below, including the button listeners and the thumbnail, runs only when a
        // current music model exists. Without one, the buttons get no listeners.
        val musicModel = ModelManager.currentMusicModel
        musicModel?.let {
            val fragmentTitleMusic = requireView()!!.findViewById(R.id.tv_musicTitle) as AppCompatTextView
            fragmentTitleMusic.text = musicModel.title()
            val fragmentTitleArtist= requireView()!!.findViewById(R.id.tv_musicArtist) as AppCompatTextView
            fragmentTitleArtist.text = musicModel.artist()
            // soundOnly picks the icon and the screen title. Saving also stores its inverse as
            // mIsVideo.
            if (soundOnly) {
                requireView()!!.findViewById<ImageView>(R.id.song_icon_preview).setImageResource(R.drawable.ic_recorded_song_type_sound)
                requireView()!!.findViewById<TextView>(R.id.textView_titlePreview).text = resources.getString(R.string.previewTitleMusic)
            } else {
                requireView()!!.findViewById<ImageView>(R.id.song_icon_preview).setImageResource(R.drawable.recorded_song_type_video)
                requireView()!!.findViewById<TextView>(R.id.textView_titlePreview).text = resources.getString(R.string.previewTitleVideo)
            }

            val models = ModelManager.recordModels
            // Looked up once for the thumbnail. A missing entry makes the model!! check before the
            // thumbnail throw.
            val model = models[filepath!!]
            requireView()!!.findViewById<ImageButton>(R.id.tb_previewPlay).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    BaseActivity.setLockTouchUILong()
                    val appContext = activity!!.getApplication()
                    val intent = Intent(appContext, VideoPlayActivity::class.java)
                    // Passes the record key string, not the model object.
                    intent.putExtra(MODEL_KEY, filepath)
                    startActivity(intent)
                }
            })

            requireView()!!.findViewById<ImageButton>(R.id.ib_cancelPreview)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            BaseActivity.setLockTouchUILong()
                            cancelDialog()
                        }
                    })

            requireView()!!.findViewById<ImageButton>(R.id.ib_save).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    BaseActivity.setLockTouchUILong()
                    val dialogView = layoutInflater.inflate(R.layout.dialog, null, false)
                    val dialogTitle = dialogView.findViewById<EditText>(R.id.dialogEditText)
                    dialogTitle.requestFocus()
                    val dialog = AlertDialog.Builder(context)
                    dialog.setTitle(resources.getString(R.string.recordedSaveTitle))
                    dialog.setMessage(resources.getString(R.string.recordedSaveSentence))
                    dialog.setView(dialogView)
                    // The default title is the current song's title, selected in full so typing
                    // replaces it. For example, a song titled "Aria" pre-fills "Aria". This throws
                    // if the current music model has been cleared since the view was built.
                    val fileName: String = ModelManager.currentMusicModel!!.title()
                    dialogTitle.setText(fileName)
                    dialogTitle.selectAll()
                    dialog.setPositiveButton(resources.getString(R.string.recordedSave),
                            DialogInterface.OnClickListener { di: DialogInterface?, i: Int ->
                                val models = ModelManager.recordModels
                                // Fetched again when the button is tapped, so the current entry
                                // for filepath is used. A missing entry throws at
                                // updateRecordModel(model!!).
                                val model = models[filepath!!]
                                model?.mTitle = dialogTitle.text.toString()
                                // Overwrites whatever the model held with the value derived from
                                // the soundOnly argument.
                                model?.mIsVideo = !soundOnly
                                model?.setSaved(true)
                                ModelManager.updateRecordModel(model!!)
                                activity!!.finish()
                            })
                    dialog.setNegativeButton(resources.getString(R.string.recordedSaveCancel),
                            DialogInterface.OnClickListener { di: DialogInterface?, i: Int -> })
                    val mAlertDialog = dialog.create()
                    val window = mAlertDialog.window
                    // Asks for the keyboard as the dialog opens, because the title field already
                    // has focus.
                    window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    mAlertDialog.show()
                }
            })

            // Show the first frame of the recorded video as a thumbnail
            if (model!!.mIsVideo) {
                // Uses the stored mIsVideo, not soundOnly, to decide whether a frame is read.
                metaRetriever.setDataSource(model.mVideoFileURL)
                val thumbnail = metaRetriever.getFrameAtTime(0)
                if (thumbnail != null) {
                    requireView()!!.findViewById<ImageView>(R.id.imageView_Preview).setImageBitmap(thumbnail)
                }
            }
        }
        // Reached even when no music model exists, in which case the retriever was never given a
        // source.
        metaRetriever.release()
    }

    /**
     * Confirming deletes the model for filepath and finishes the activity. The negative button or
     * a cancel only clears dialogFrag.
     */
    private fun cancelDialog() {
        dialogFrag = true
        val alertDialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogStyle_Warning)
        alertDialogBuilder.setTitle(resources.getString(R.string.PreviewBackStackDialogTitle))
        alertDialogBuilder.setMessage(resources.getString(R.string.PreviewBackStackDialogStr))
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.PreviewBackStackDialogOK),
                DialogInterface.OnClickListener { di: DialogInterface?, i: Int ->
                    dialogFrag = false
                    val model = ModelManager.recordModels[filepath]
                    ModelManager.deleteRecordModel(model!!)
                    activity!!.finish()
                })
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.RecordDeleteCancel),
                { di: DialogInterface?, i: Int ->
                    dialogFrag = false
                })
        alertDialogBuilder.setOnCancelListener { dialog -> dialogFrag = false }
        val mAlertDialog = alertDialogBuilder.show()
        val positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        // Done after show(), because getButton returns the buttons only once the dialog has been
        // created.
        positiveButton.isAllCaps = false
        negativeButton.isAllCaps = false
    }

    override fun onBackPressed() {
        // Back is ignored while touch is locked. Otherwise this locks touch and opens the discard
        // dialog unless one is already showing.
        if(BaseActivity.lockTouch){
            return
        }
        BaseActivity.setLockTouchUILong()
        if(!dialogFrag) {
            cancelDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        val musicModel = ModelManager.currentMusicModel
        if (musicModel != null)
        {
            val activity = requireActivity()
            // Lets the device choose the orientation again and allows the screen to turn off.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            val item = musicModel.mLocalFileItem
            if(item != null) {
                // The placeholder is the no-song drawable when there is no backing song, and
                // generic artwork otherwise. It is shown while Picasso loads item.artwork.
                val resId = (if (musicModel.isNoBackingSong()) R.drawable.no_song else R.drawable.ic_art_work_alt)
                var placeholder: Drawable? = null
                placeholder = resources.getDrawable(resId, activity.theme)
                if (null != placeholder) {
                    val picasso = Picasso.get()
                    picasso.load(item.artwork)
                            .placeholder(placeholder!!)
                            .into(requireView()!!.findViewById(R.id.art_work_icon) as CircleImageView)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        /**
         * Returns a fragment with no arguments. The caller must set the record key in its
         * arguments before the view is created, because onViewCreated reads them with !!.
         */
        fun newInstance(): PreviewFragment {
            return PreviewFragment()
        }
    }

}
