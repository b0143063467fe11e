/*
 * Dialog click listener that ignores every press, whatever value which carries.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.DialogInterface

internal class DialogClickListener() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {  }
}
