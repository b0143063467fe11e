/*
 * Builds absolute paths in the app's files directory, each named by a start time plus a suffix.
 * Passing one Date to all three public functions yields music, video and audio files that share
 * one time stem.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.dalratix.emi.rec_n_share.RecnShare

object ModelUtility {
    var LogTag: String = "ModelUtility" // A tag of log
        private set

    private fun getFilePath(startTime: Date, type: String): String {
        // The pattern uses the default locale and time zone, giving names like
        // <filesDir>/yyyyMMdd_HHmmss_music.wav with digits in place of the letters.
        val f = SimpleDateFormat("yyyyMMdd_HHmmss")
        val filePath = f.format(startTime) + type
        val path: File? = RecnShare.applicationContext().filesDir // Context
        Log.d(LogTag, "FilePath ${path?.absolutePath}/$filePath")
        return "${path?.absolutePath}/$filePath"
    }

    fun getMusicFilePath(date: Date): String {
        return getFilePath(date, "_music.wav")
    }

    fun getVideoFilePath(date: Date): String {
        return getFilePath(date, ".mp4")
    }

    fun getAudioFilePath(date: Date): String {
        return getFilePath(date, "_audio.wav")
    }
}
