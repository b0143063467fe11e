/*
 * Keeps one audio file's waveform and tempo analysis as a Realm object, passing each request on to
 * the single AnalyzeAudio_Wrapper object. setup loads the file, samples 2048 display points,
 * registers the file with ModelManager and starts BPM analysis. On success, completeAnalayzing
 * copies tempo, beat and measure positions from the analyzer into Realm lists before the caller's
 * completion runs. Fields marked @Ignore, such as the sub file, the viewport values and the
 * listeners, live only in memory. Pixel arrays come either from averaging the stored displayData
 * or from asking the analyzer for a range based on the viewport.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import android.util.Log

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore

import jp.co.dalratix.emi.rec_n_share.MahaTempoType
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper.AnalyzeAudioError

open class WaveformModel: RealmObject(), RealmUtils
{
    @Ignore private val LogTag: String = javaClass.simpleName

    // Analyzed waveform data
    var version: Int = 0
    var audioFilePath: String = ""
    var displayData: RealmList<RealmShort> = RealmList() // for waveform display
    var totalSamples: Long = 0
    // The setter sends each new value to the analyzer straight away, so the analyzer's range
    // always matches this field.
    var lengthToAnalyze: Double = 1.0
        set(value) {
            field = value
            analyzer.setLengthToAnalyze(value)
        }

    var tempoType: Int = 0
    var analyzedTempo: Float = 0F
    var analyzedBeatData: RealmList<RealmLong> = RealmList()
    var analyzedMeasData: RealmList<RealmLong> = RealmList()

    var meas: Int = 0
    var tempo: Float = 0F
    var startToAnalyze: Double = 0.0
        set(value) {
            field = value
            Log.d(LogTag,"startToAnalyze ${value}")
            analyzer.setStartToAnalyze(value)
        }

    var shiftClick8thNt: Boolean = false

    // dynamic values
    @Ignore
    private val analyzer = AnalyzeAudio_Wrapper
    @Ignore var audioFilePathSub: String = ""
    @Ignore var totalSamplesSub: Long = 0
    @Ignore var normalizedWidth: Float = 0F
    @Ignore var normalizedOrigin: Float = 0F
    @Ignore var isAnalyzing: Boolean = false

    // Assigning startToAnalyze and lengthToAnalyze here goes through their setters, so every new
    // instance resets the analyzer's range to 0.0 and 1.0.
    init {
        audioFilePath = ""
        tempoType = MahaTempoType.MahaTempoType_NormalTempo.int
        analyzedBeatData = RealmList()
        analyzedMeasData = RealmList()
        displayData = RealmList()

        audioFilePathSub = ""
        normalizedWidth = 1.0F
        startToAnalyze = 0.0
        lengthToAnalyze = 1.0
    }

    // totalSamples is copied from the analyzer even when loading fails; the Boolean from the
    // analyzer is returned unchanged.
    fun updateAudioFilePath(filePath: String): Boolean {
        audioFilePath = filePath
        val updateAudioFilePath = analyzer.updateAudioFilePath(filePath)
        Log.d(LogTag,"analyzer.updateAudioFilePath(filePath) end")
        totalSamples = analyzer.totalSamples
        return updateAudioFilePath
    }

    fun updateAudioFilePathSub(filePath: String): Boolean {
        audioFilePathSub = filePath
        val updateAudioFilePathSub = analyzer.updateAudioFilePathSub(filePath)
        Log.d(LogTag,"analyzer.updateAudioFilePath(filePath) end")
        totalSamplesSub = analyzer.totalSamplesSub
        return updateAudioFilePathSub
    }

    // Replaces the whole list with the pixelLength values the analyzer returns for the loaded
    // file.
    fun setDisplayData(pixelLength: Long) {
        displayData = ArrayToRealmList(
            analyzer.getDisplayPixelData(pixelLength)
        )
        Log.d(LogTag,"setDisplayData(${pixelLength}) ${displayData.size}")
    }

    // A getter with no backing field, so it is computed from analyzedTempo and not stored.
    val isBpmAnalyzed: Boolean
        get() {
            return analyzedTempo > 0.0
        }

    // Clearing analyzedTempo makes isBpmAnalyzed false until completeAnalayzing runs. Both range
    // values are sent again before analysis starts. isAnalyzing is cleared only after the caller's
    // completion has returned.
    fun startAnalyzingBpm(tempoType: Int, progressHandler: (Float) -> Boolean, completion: (AnalyzeAudioError)->Unit){

        analyzedTempo = 0.0F
        analyzer.setStartToAnalyze(startToAnalyze)
        analyzer.setLengthToAnalyze(lengthToAnalyze)

        analyzer.startAnalyzingBpm(tempoType, object : AnalyzeAudio_Wrapper.CompletionInterface {
            override fun progressHandler(progress: Float): Boolean {
                return progressHandler.invoke(progress)
            }
            override fun analyzeCompletion(errorCode: AnalyzeAudioError) {
                completion(errorCode)
                isAnalyzing = false
            }
        })
        Log.d(LogTag,"startAnalyzingBpm")
    }

    // Swaps the callbacks the analyzer reports to, so a new caller can receive progress and
    // completion for the current analysis.
    fun updateAnalysingListner(progressHandler: (Float) -> Boolean, completion: (AnalyzeAudioError)->Unit){
        analyzer.updateCompletionAudio(object : AnalyzeAudio_Wrapper.CompletionInterface {
            override fun progressHandler(progress: Float): Boolean {
                return progressHandler.invoke(progress)
            }
            override fun analyzeCompletion(errorCode: AnalyzeAudioError) {
                completion(errorCode)
                isAnalyzing = false
            }
        })
        Log.d(LogTag,"updateCompletionAudio")
    }

    // Set by whoever waits for the analysis; the screen runs them once it has ended
    @Ignore var analyzeCompletionListner: () -> Unit = {}
    @Ignore var analyzeCancellListner: () -> Unit = {}

    /**
     * Loads the file, stores the current music model under filePath and starts BPM analysis.
     * On success the results are read before completion runs.
     */
    fun setup(filePath: String, progressHandler: (Float) -> Boolean, completion: (AnalyzeAudioError) -> Unit) {
        // If the file cannot be opened, the method reports FileOpError and returns before display
        // data or analysis are touched.
        if (!updateAudioFilePath(filePath)) {
            completion(AnalyzeAudioError.FileOpError)
            isAnalyzing = false
            return
        }
        setDisplayData(2048L)
        // Throws if ModelManager has no current music model.
        ModelManager.setMusicModel(ModelManager.currentMusicModel!!, filePath)
        startAnalyzingBpm(tempoType, progressHandler) { errorCode ->
            if (errorCode == AnalyzeAudioError.Success) {
                completeAnalayzing()
            }
            completion(errorCode)
        }
    }

    fun completeAnalayzing(){
        analyzedTempo = analyzer.analyzedTempo
        // When the analyzer gives no positive tempo, 100 is used.
        tempo =
            if(isBpmAnalyzed)
                analyzedTempo
            else
                100.0F
        analyzedBeatData =
            ArrayToRealmList(analyzer.analyzedBeatOutData)
        analyzedMeasData =
            ArrayToRealmList(analyzer.analyzedMeasOutData)
    }

    fun isDisplayDataAvailable(): Boolean {
        return totalSamples > 0
    }

    // Averages each block of stored display data into one pixel value
    fun displayPixelDataOfPixelLength(pixelLength: Int): ShortArray?{
        // For a pixelLength of 0, or when no display data is stored, an all-zero array is
        // returned.
        val retArr: ShortArray = ShortArray(pixelLength)

        if(0 == pixelLength) {
            return retArr
        }

        val displayDataSize: Int = displayData.size
        // Number of stored values per pixel, at least 1. For example, 2048 values over 512 pixels
        // gives 4, while 2048 values over 4096 pixels gives 0, which is raised to 1.
        val iBlocksz: Int = maxOf((1).toLong(), (displayDataSize / pixelLength).toLong()).toInt()

        if (displayDataSize <= 0) {
            return retArr
        }

        val displayData = this.displayData.toShortArray()

        var sum0: Float
        Log.d(LogTag,"displayPixelDataOfPixelLength ${displayData.size}")
        for (x in 0 until pixelLength){
            // With 2048 values and 512 pixels, x=3 starts at index 12, so values 12 to 15 are
            // averaged.
            var indx = ((displayDataSize * x).toFloat() / pixelLength).toInt()

            if (indx >= displayDataSize) {
                Log.d(LogTag,"ERR! indx=${indx}/${displayData.size}, x=${x}")
                indx = displayDataSize - 1
            }

            sum0 = displayData[indx].toFloat()
            // Values past the end are skipped, but the sum is still divided by iBlocksz.
            for (b in 1 until iBlocksz) {
                if ((indx + b) < displayDataSize) {
                    sum0 += displayData[indx + b].toFloat()
                }
            }

            // Converting from Float to Int cuts off the fraction.
            retArr[x] = (sum0 / iBlocksz).toInt().toShort()
        }

        return retArr
    }

    fun displayPixelDataMomentary(pixelLength: Int): ShortArray?{
        if(0 == pixelLength) {
            return ShortArray(pixelLength)
        }

        // Example: totalSamples 1000000, origin 0.25, width 0.5, pixelLength 800. This asks for
        // 400 pixels covering samples 250000 onward, over 500000 samples.
        return analyzer.getDisplayPixelDataInRange(
            (pixelLength.toDouble() * normalizedWidth).toLong(),
            (totalSamples * normalizedOrigin).toLong(),
            (totalSamples * normalizedWidth).toLong()
        )
    }

    fun displayPixelDataMomentarySub(pixelLength: Int): ShortArray?{
        if(0 == pixelLength) {
            return ShortArray(pixelLength)
        }

        // The sample range is worked out from the main file's totalSamples, not from
        // totalSamplesSub.
        return analyzer.getDisplayPixelDataInRangeSub(
            (pixelLength.toDouble() * normalizedWidth).toLong(),
            (totalSamples * normalizedOrigin).toLong(),
            (totalSamples * normalizedWidth).toLong()
        )
    }

    fun analyzedBeatOutData(): LongArray{
        return analyzedBeatData.toLongArray()
    }

    // Wraps each value in a RealmLong so it can be stored in a RealmList field; the ShortArray
    // overload does the same with RealmShort.
    fun ArrayToRealmList(array: LongArray): RealmList<RealmLong>{
        val list = RealmList<RealmLong>()
        array.forEach{
            list.add(RealmLong(it))
        }
        return list
    }

    fun ArrayToRealmList(array: ShortArray): RealmList<RealmShort>{
        val list = RealmList<RealmShort>()
        array.forEach{
            list.add(RealmShort(it))
        }
        return list
    }

}
