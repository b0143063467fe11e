/*
 * Fixed tag strings shared by the app's log calls for specific features.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

const val tagLoopback = "LoopbackDetection"
const val tagAudioOffsetEdit = "AudioOffsetEdit"
const val tagVideoPlayPosition = "VideoPlayPosition"
const val tagWaveFormEditTouch = "EditWaveFormTouchEvent"
const val tagRecordEdit = "record_edit"
