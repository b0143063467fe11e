package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.app.AlertDialog
import android.content.Context
import android.view.View
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import timber.log.Timber
import java.io.File

/**
 * On-click listener to save controls.
 *
 * @property fragment Used to get resources, the text string for the dialog,
 * the activity, the view model, trim info, the view model start and length, and the back stack.
 */
internal class SaveControlClickListener(
    private val fragment: RecordedEditFragment
) : View.OnClickListener {
    /**
     * Invoked when a view has been clicked.
     *
     * Touches are locked briefly.
     * If the model has unsaved changes, the mixdown source file is deleted and a dialog asks
     * whether to store them. On confirmation, the trim info is applied to the view model,
     * the model is updated, the image source is cleared and the back stack is popped.
     * If there are no unsaved changes, the image source is cleared and the back stack is popped.
     *
     * @param view The view just clicked.
     */
    override fun onClick(view: View) {
        // The touch lock is taken before the dirty check, so both branches start locked.
        BaseActivity.setLockTouchUIShort()
        // A null isDirty value counts as clean and takes the direct exit below.
        if (fragment.viewModel.isDirty().value == true) {
            // The mixdown file is removed before the dialog, so it is gone whether the user
            // confirms or cancels.
            val file = File(fragment.viewModel.mixdownSourcePath)
            if (file.exists()) {
                file.delete()
            }
            val builder = AlertDialog.Builder(fragment.activity as Context)
            builder.setMessage(fragment.resources.getString(R.string.EditStorageDialogStr))
            builder.setPositiveButton(fragment.resources.getString(R.string.EditStorageDialogOK)) { _, _ ->
                BaseActivity.setLockTouchUILong()
                // Trim values are copied from the fragment before applyModelChanges, so the stored
                // model uses the on-screen trim.
                fragment.viewModel.trimStart = fragment.recordEditInfo.mTrimStart
                fragment.viewModel.trimLength = fragment.recordEditInfo.mTrimLength
                Timber.d("[edit info] @${fragment.viewModel.trimStart}, @${fragment.viewModel.trimLength}")
                fragment.viewModel.applyModelChanges()
                fragment.viewModel.updateModel()
                // This is the same clear-then-pop exit as the clean path, run only after the model
                // is updated.
                fragment.viewModel.clearImageSourcePath()

                val activity = fragment.requireActivity()
                activity.supportFragmentManager.popBackStack()
            }
            // Cancel only dismisses the dialog; changes stay unsaved and the mixdown file stays
            // deleted.
            builder.setNegativeButton(fragment.resources.getString(R.string.EditStorageDialogCancel)) { _, _ -> }
            builder.show()
        } else {
            fragment.viewModel.clearImageSourcePath()
            val activity = fragment.requireActivity()
            activity.supportFragmentManager.popBackStack()
        }
    }
}
