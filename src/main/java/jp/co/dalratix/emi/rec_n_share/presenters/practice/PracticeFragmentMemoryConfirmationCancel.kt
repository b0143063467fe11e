/*
 * A single shared cancel listener whose handler has no effect.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.content.DialogInterface

/**
 * クラス：メモリ状態確認後処理（キャンセル）
 */
object PracticeFragmentMemoryConfirmationCancel
    : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // do nothing
    }
}
