/*
 * Extension helpers for fragments and activities: building a ViewModelFactory, pruning duplicate
 * fragment instances of one type from a FragmentManager, and checking that the storage, camera and
 * audio-recording permissions are all granted.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import jp.co.dalratix.emi.rec_n_share.viewModel.ViewModelFactory

/**
 * A new ViewModelFactory is built on every call.
 */
fun Fragment.getViewModelFactory(): ViewModelFactory {
    return ViewModelFactory()
}

/**
 * Walks fragments of type T in manager order. The fold list gathers the RESUMED ones, and each
 * STARTED one found after two or more of them removes the last one gathered, in its own
 * transaction. For [A resumed, B resumed, C started], B is removed; for [A resumed, C started],
 * nothing is removed.
 */
inline fun <reified T : Fragment> FragmentManager.purgeDuplicateFragments() {
    val fragmentManager = this
    with(fragments) {
        // Collect all matching Fragments:
        filterIsInstance<T>().fold(mutableListOf<Fragment>()) { set, fragment ->
            // Collect the resumed Fragments; when a started Fragment follows more than
            // one of them, remove the last one collected:
            when {
                fragment.lifecycle.currentState == Lifecycle.State.RESUMED -> set.apply { add(fragment) }
                fragment.lifecycle.currentState == Lifecycle.State.STARTED && set.size > 1 -> fragmentManager.beginTransaction().apply {
                    remove(set.last())
                    commit()
                }
            }
            return@fold set
        }
    }
}

/**
 * A null context yields false before any check; all four permissions must be granted, and the
 * first denial stops the chain.
 */
fun Fragment.hasValidPermissions() = context != null && ActivityCompat.checkSelfPermission(
    context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    context!!, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

/**
 * Same four checks for an Activity, which serves as its own Context, so no null guard is needed.
 */
fun Activity.hasValidPermissions() = ActivityCompat.checkSelfPermission(
    this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
    this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
