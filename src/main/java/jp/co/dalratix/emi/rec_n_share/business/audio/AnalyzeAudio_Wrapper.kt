/*
 * Single bridge to native rhythm analysis. It keeps two native handles, one for the main track and
 * one secondary. startAnalyzingBpm stores a listener, reads the config asset and starts native
 * analysis. Native code then reports back through analyzeCompletionFromNative and
 * progressHandlerFromNative, which forward to that listener. The getters and index lookups read
 * the analysis state held by the main handle. Only path updates, sample counts and ranged pixel
 * data also have Sub variants.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

import android.util.Log
import androidx.annotation.Keep
import java.io.IOException
import jp.co.dalratix.emi.rec_n_share.RecnShare

/**
 * JNIでリズムトラック解析を呼び出すためのwrapper
 */
object AnalyzeAudio_Wrapper {

	private val LogTag = this::class.java.simpleName
	/**
	 * Both handles are created once, when the object is first initialised. Every call without a
	 * Sub suffix goes to handle.
	 */
	private val handle: Long = native_init()
	private val handleSub: Long = native_init()
	/**
	 * This is set by startAnalyzingBpm or updateCompletionAudio. A native callback that arrives
	 * before either call throws UninitializedPropertyAccessException.
	 */
	private lateinit var completionAudio: CompletionInterface

	interface CompletionInterface{
		fun analyzeCompletion(errorCode: AnalyzeAudioError)
		fun progressHandler(progress: Float): Boolean
	}

	enum class AnalyzeAudioError {
		Success,
		DuringAnalysis,
		AnalyzeFail,
		AnalyzeFailFromFullStorage,
		AnalyzeCancel,
		UnAnalyzed,
		FileOpError,
		FileWriteError,
		Other;

		companion object {
			/**
			 * Maps a native code to the constant at that ordinal, so the declaration order is the
			 * mapping. For example, 0 gives Success and 4 gives AnalyzeCancel. A code of 9 or more
			 * throws IllegalArgumentException, and a negative code fails at the array index.
			 */
			fun convert(errorCode: Int):AnalyzeAudioError {
				if (errorCode >= values().size) {
					throw IllegalArgumentException("invalid argument : $errorCode")
				}
				return values()[errorCode]
			}
		}
	}

	external fun native_init(): Long
	external fun native_test(handle: Long, path: String)
	external fun native_startAnalyzingBpm(handle: Long, type: Int, configJsonStr: String)
	external fun native_updateAudioFilePath(handle: Long, path: String): Boolean

	@Keep
	fun analyzeCompletionFromNative(errorCode: Int) {
		completionAudio.analyzeCompletion(AnalyzeAudioError.convert(errorCode))
	}

	@Keep
	fun progressHandlerFromNative(progress: Float): Boolean {
		return completionAudio.progressHandler(progress)
	}

	fun startAnalyzingBpm(type: Int, completeion: CompletionInterface) {
		completionAudio = completeion
		// This stays empty if the asset can't be opened or read, and analysis still starts with
		// the empty string. Only the asset's first line is read.
		var mahaConfigJson = ""
		try {
			val r = RecnShare.applicationContext().assets.open("config/config.json")
			mahaConfigJson = r.bufferedReader(Charsets.UTF_8).use { it.readLine() }
			Log.d("AnalyzeAudio_Wrapper", "maha config JSON=$mahaConfigJson")
		} catch (e: IOException) {
			e.printStackTrace()
		}

		native_startAnalyzingBpm(handle, type, mahaConfigJson)
	}

	fun	updateCompletionAudio(completeion: CompletionInterface) {
		completionAudio = completeion
	}

	fun updateAudioFilePath(path: String): Boolean {
		return native_updateAudioFilePath(handle, path)
	}

	fun updateAudioFilePathSub(path: String): Boolean {
		return native_updateAudioFilePath(handleSub, path)
	}


	val cachePath: String
		get() {
			val path = RecnShare.applicationContext().cacheDir
			Log.d("AnalyzeAudio_Wrapper", "getCachePath:" + path.path)
			return path.path
		}

	/**
	 * Returns 123 whatever the native call does.
	 */
	fun Test(path: String): Int {
		Log.d("AnalyzeAudio_Wrapper", "Test:")
		native_test(handle, path)
		return 123
	}

	external fun native_getAnalyzedTempo(handle: Long): Float
	val analyzedTempo: Float
		get() = native_getAnalyzedTempo(handle)

	external fun native_getTotalSamples(handle: Long): Long
	val totalSamples: Long
		get() = native_getTotalSamples(handle)

	val totalSamplesSub: Long
		get() = native_getTotalSamples(handleSub)

	external fun native_getDisplayPixelData(handle: Long, pixel: Long): ShortArray
	fun getDisplayPixelData(pixel: Long): ShortArray {
		return native_getDisplayPixelData(handle, pixel)
	}

	external fun native_getDisplayPixelDataInRange(handle: Long, pixel: Long,
												   start: Long, len: Long): ShortArray

	fun getDisplayPixelDataInRange(pixel: Long, start: Long, len: Long): ShortArray {
		return native_getDisplayPixelDataInRange(handle, pixel, start ,len)
	}

	fun getDisplayPixelDataInRangeSub(pixel: Long, start: Long, len: Long): ShortArray {
		return native_getDisplayPixelDataInRange(handleSub, pixel, start ,len)
	}


	external fun native_getAnalyzedBeatOutData(handle: Long): LongArray
	val analyzedBeatOutData: LongArray
		get() = native_getAnalyzedBeatOutData(handle)

	external fun native_getAnalyzedMeasOutData(handle: Long): LongArray
	val analyzedMeasOutData: LongArray
		get() = native_getAnalyzedMeasOutData(handle)

	external fun native_getMeasIndexAtSample(handle: Long, sample: Long): Long
	fun getMeasIndexAtSample(sample: Long): Long {
		return native_getMeasIndexAtSample(handle, sample)
	}

	external fun native_getBeatIndexAtSample(handle: Long, sample: Long): Long
	fun getBeatIndexAtSample(sample: Long): Long {
		return native_getBeatIndexAtSample(handle, sample)
	}

	external fun native_getSampleOfBeatAtIndex(handle: Long, beatIndex: Long): Long
	fun getSampleOfBeatAtIndex(beatIndex: Long): Long {
		return native_getSampleOfBeatAtIndex(handle, beatIndex)
	}

	external fun native_SetStartToAnalyze(handle: Long, secondsIn: Double)
	fun setStartToAnalyze(secondsIn: Double) {
		native_SetStartToAnalyze(handle, secondsIn)
	}

	external fun native_SetLengthToAnalyze(handle: Long, secondsIn: Double)
	fun setLengthToAnalyze(secondsIn: Double) {
		native_SetLengthToAnalyze(handle, secondsIn)
	}

}
