/*
 * Stateless singleton dialog click listener whose onClick ignores its arguments and does nothing.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.DialogInterface

internal object PracticeFragmentSetCurrentMusicModelListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
