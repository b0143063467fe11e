/*
 * Inline helpers build an explicit Intent for the reified class T, let the caller customise it
 * through the init lambda, and then start it, either from an Activity for a result or from any
 * Context.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

//
// アクティビティ起動する処理をまとめるためのもの。
//
inline fun <reified T: Any> Activity.launchActivity(
    requestCode: Int = -1, options: Bundle? = null,
    noinline init: Intent.() -> Unit = {}
) {

    val context: Context = this
    val intent = newIntent<T>(context)
    intent.init()
    // Before Jelly Bean the overloads that take an options Bundle do not exist, so options is
    // dropped there; the default requestCode of -1 asks for no result.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivityForResult(intent, requestCode, options)
    }
}

inline fun <reified T: Any> Context.launchActivity(
    options: Bundle? = null,
    noinline init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        startActivity(intent)
    } else {
        startActivity(intent, options)
    }
}

inline fun <reified T : Any> newIntent(context: Context): Intent = Intent(context, T::class.java)
