/*
 * A single shared click listener whose handler does nothing, whichever button is pressed.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.DialogInterface

/**
 * クラス：メモリ状態確認後処理
 */
object PracticeFragmentMemoryConfirmationClick
    : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // do nothing
    }

}
