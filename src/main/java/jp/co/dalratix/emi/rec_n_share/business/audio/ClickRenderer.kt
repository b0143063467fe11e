/*
 * Kotlin side of native click rendering. prepareClickSound passes the click and accent sound paths
 * to native code.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

/**
 * JNIでCliakRenderingを呼び出すためのwrapper
 */
class ClickRenderer constructor() {

	private val LogTag = this::class.java.simpleName

	external fun native_prepareClickSound(clickSoundPath: String, accentSoundPath: String)
	external fun native_setVolume(vol: Float)
	external fun native_getMeasureStart(): Long

	fun prepareClickSound(clickSoundPath: String, accentSoundPath: String) {
		native_prepareClickSound(clickSoundPath, accentSoundPath)
	}

	/**
	 * The initializer bypasses the setter, so the native volume is set only on the first
	 * assignment.
	 */
	var clickVolume: Float = 0f
		set(value){
			field = value
			native_setVolume(value)
		}
}
