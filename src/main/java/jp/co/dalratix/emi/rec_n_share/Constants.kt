/*
 * App-wide constants, exposed to Java through the class Constants. They cover the audio sampling
 * rate, the permissions and request codes used by permission prompts, analytics and Firebase value
 * strings, preference keys with their state values, and default tempos used when no music is
 * selected.
 */
@file:JvmName("Constants")

package jp.co.dalratix.emi.rec_n_share

import android.Manifest

/**
 * The audio sampling rate, in samples per second.
 */
const val kSamplingRate = 44100

val VIDEO_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO)

/**
 * Permission results are matched against this code. It must differ from any other request code
 * handled by the same fragment.
 */
const val REQUEST_VIDEO_PERMISSIONS = 1
const val REQUEST_PERMISSION = 1000

const val analyticsValueFirst = "First_"
const val analyticsValueUnknown = "unknown"

const val firebaseValueDecButton = "dec_button"
const val firebaseValueIncButton = "inc_button"
const val firebaseValueSlider = "slider"

const val firebaseValueOff = "off"
const val firebaseValueOn = "on"

const val firebaseValueLocal = "local"
const val firebaseValueAudio = "audio"
const val firebaseValueVideo = "video"

const val firebaseValueNoMusic = "no_music"

const val analyticsValueEKB = "EKB"
const val analyticsValueEAD = "EAD"

const val kAlbumArtUri = "content://media/external/audio/albumart"

const val MODEL_KEY = "MODEL_KEY"

const val LOCALE_KEY = "LOCALE"

const val kDefaultNoMusicTempo = 120
const val kDefaultNoMusicMinimumTempo = 50

const val PREFERENCE_KEY_INIT: String = "InitState"
/**
 * The value stored under PREFERENCE_KEY_INIT is either PREFERENCE_INIT (0) or PREFERENCE_BOOTED
 * (1).
 */
const val PREFERENCE_INIT = 0
const val PREFERENCE_BOOTED = 1
const val PREFERENCE_KEY_FIRSTCONNECTION: String = "FirstConnection"

const val WARNING_MEMORY_REMAINING_AMOUNT = 500
