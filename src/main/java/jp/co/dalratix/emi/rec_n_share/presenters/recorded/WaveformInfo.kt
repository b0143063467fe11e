/*
 * Mutable waveform view state: gesture flags, zoom scale (default 1) and two 16-bit sample arrays.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

class WaveformInfo(
    var scrollViewLongTap : Boolean = false,
    var scale : Float = 1F,
    var audioData : ShortArray = shortArrayOf(),
    var musicData : ShortArray = shortArrayOf(),
    var pinchInOut : Boolean = false,
){}
