/*
 * A mutable holder for one beat: its position and whether it is accented.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

class BeatInfo constructor() {
	var pos: Long = 0
	var accent: Boolean = false
}
