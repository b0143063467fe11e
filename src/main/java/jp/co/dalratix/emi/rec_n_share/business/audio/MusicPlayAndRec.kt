/*
 * Bridges Kotlin to a native audio engine through JNI external functions, keeping Kotlin copies of
 * play state, the loaded file paths and the loop bounds. On first access, init sets up the native
 * engine and gives the ClickRenderer its two click sounds. Playback runs through prepareForPlaying
 * or prepareForNoBackingSong, then startPlaying, stopPlaying or pausePlaying, and each state
 * change is reported to MusicPlayStateListener. Native code calls back into onStopMusicPlaying and
 * the ForNative methods. Both listeners are lateinit, so they must be set before any callback
 * fires. storePlayFile and resume save and reload the current song and position around a ping.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

import android.content.Intent
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.AudioRecordTask
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

import timber.log.Timber

/**
 * MusicPlayAndRec
 * Audio engineとの低レベルインターフェース担当
 *
 * 再生、録音、同期、・・・細々した状態
 */

object MusicPlayAndRec{
    private val LogTag = this::class.java.simpleName
    /**
     * Guards each start and stop so the listener is told only once per change of state.
     * startRecording and stopRecording set it directly, without telling the listener.
     */
    var isPlaying = false
        private set
    /**
     * Set only when suspend actually paused playback, so resume restarts playback only in that
     * case.
     */
    private var isSuspended = false

    private external fun nativePrepareForNoBackingSong()
    private external fun nativePrepareForPlaying(filePaths: Array<String>): Int
    private external fun nativeStartPlaying()
    private external fun nativeStartPlayingWithPrecount()
    private external fun nativeStopPlaying()
    external fun nativeStopRecording()
    external fun resumeFromPing()
    external fun suspendForPing()

    private external fun nativeInitSetup()
    private external fun nativeStart()
    private external fun nativeStop()
    private external fun nativeStartRecordingWithMusicFilePath(filepath: String, precount: Boolean, shouldRecordBacking: Boolean)
    private external fun nativeSetPlayVolume(vol: Float)
    private external fun nativeSetPlayVolumeCh(vol: Float, ch: Int)
    private external fun nativeSetPlayTimeSec(sec: Double)
    private external fun nativeGetPlayTimeSec(): Double
    private external fun nativeStartPlayPing()
    external fun getLoopPlay():Boolean
    external fun setEnableLoopPlay(enable:Boolean)
    private external fun nativeGetAccumCount(): Long
    fun getAccumCount(): Long = nativeGetAccumCount()
    external fun setSpeedRate(speedRate: Float)
    external fun setShiftClick(shift:Boolean)
    external fun setTempo(tempo: Float)

    // Click
    external fun nativeSetBeatInfoArray(infos: Array<BeatInfo>, len:Long, duration:Long)
    external fun setPrecountSum(num: Int)
    external fun setEnableClick(enable  :Boolean)

    //Loop Play
    external fun nativeSetLoopEndPosSec(sec: Float)
    /**
     * Kept on the Kotlin side because the native side has only a setter for the loop end. The same
     * holds for loopStartPosSec.
     */
    private var loopEndPosSec: Float = 0.0F
    fun getLoopEndPosSec() = loopEndPosSec
    fun setLoopEndPosSec(value: Float){
        loopEndPosSec = value
        nativeSetLoopEndPosSec(value)
    }
    external fun nativeSetLoopStartPosSec(sec: Float)
    private var loopStartPosSec: Float = 0.0F
    fun getLoopStartPosSec() = loopStartPosSec
    fun setLoopStartPosSec(value: Float){
        loopStartPosSec = value
        nativeSetLoopStartPosSec(value)
    }
    external fun nativeSetPlayPosition(position: Int)

    /**
     * Holds kNoBackingSong while no song is loaded. setPlayPosition checks for this and skips the
     * native seek.
     */
    private var currentFilePath: String = kNoBackingSong
    private var currentFilePath2: String?= null
    private var filePathBackup: String = ""
    private var filePathBackup2: String? = null
    private var playTimeSecBackup: Float = 0.0F

    /**
     * The getter always asks the native engine, so the stored field is written but never read
     * back. A snapshot taken in storePlayFile therefore holds the engine's real position.
     */
    var playTimeSec:Float = 0.0F
        get() = nativeGetPlayTimeSec().toFloat()
        set(value) {
            field = value
            nativeSetPlayTimeSec(value.toDouble())
            // trace log: enclosing method name and the new value
            val traceObject = object {}
            Log.d(MusicPlayAndRec::class.java.simpleName, "${traceObject.javaClass.enclosingMethod?.name} @$value")
        }

    //region Click Play
    private val click = ClickRenderer()
    //endregion Click Play

    init {
        Log.d(LogTag, "init")
        // Native setup runs before the click files are prepared and before any other native call
        // made by this object.
        nativeInitSetup()

        // Prepare Click
        val context = RecnShare.applicationContext()
        val filesDir: File = context.filesDir
        val click1file: String = filesDir.absolutePath + "/click1.wav"
        val click2file: String = filesDir.absolutePath + "/click2.wav"

        // copy click sounds to private directory
        var fos = FileOutputStream(click1file)
        fos.use {
            context.assets.open("sound/click1.wav").use { fis ->
                fis.copyTo(fos)
            }
        }
        fos = FileOutputStream(click2file)
        fos.use {
            context.assets.open("sound/click2.wav").use { fis ->
                fis.copyTo(fos)
            }
        }
        click.prepareClickSound(click1file, click2file)
    }

    fun prepareForPlaying(filePaths: Array<String>): MusicPlayAndRecErrorType {

        Timber
            .tag("LoopbackDetection")
            .d("prepareForPlaying $filePaths")

        // Any empty path throws IllegalArgumentException. An empty array passes this check, but
        // first() then throws.
        require(filePaths.all { it.isNotEmpty() })
        currentFilePath = filePaths.first()
        // Only the first two paths are remembered. Any later paths still go to native, but
        // restorePlayFile cannot reload them.
        currentFilePath2 = if(filePaths.count() > 1) filePaths[1] else null
        val returnValue = nativePrepareForPlaying(filePaths)
        // For example, if native returns 500, the result maps to None and the position resets to
        // 0. On any other code the old position is left unchanged.
        if(returnValue ==  MusicPlayAndRecErrorType.None.int){
            playTimeSec = 0.0F
        }
        // Unknown native codes map to Undefined, so the caller treats them as a failure.
        return  MusicPlayAndRecErrorType.fromInt(returnValue)
    }

    fun prepareForNoBackingSong(){
        Log.d(LogTag,"prepareForNoBackingSong" )
        currentFilePath = kNoBackingSong
        currentFilePath2 = null
        nativePrepareForNoBackingSong()
    }

    fun start(){
        nativeStart()
    }
    fun stop(){
        nativeStop()
    }
    fun startPlaying(precount: Boolean) {
        Log.d(LogTag,"startPlaying")
        // Does nothing if playback is already running, so the precount flag is ignored in that
        // case.
        if (!isPlaying) {
            isPlaying = true
            if(precount)
                nativeStartPlayingWithPrecount()
            else
                nativeStartPlaying()
            musicPlayStateListener.onStartMusicPlaying()
        }
    }

    fun stopPlaying() {
        Log.d(LogTag,"stopPlaying")
        if (isPlaying) {
            nativeStopPlaying()
            isPlaying = false
            musicPlayStateListener.onStopMusicPlaying()
        }
    }

    /**
     * Makes the same native stop call as stopPlaying. The only difference is the callback,
     * onPauseMusicPlaying instead of onStopMusicPlaying.
     */
    fun pausePlaying() {
        Log.d(LogTag,"pausePlaying")
        if (isPlaying) {
            nativeStopPlaying()
            isPlaying = false
            musicPlayStateListener.onPauseMusicPlaying()
        }
    }

    fun startPing(){
        // Starts listening for loopback before the ping sound is loaded and played.
        AudioRecordTask.startListeningLoopback()

        val context = RecnShare.applicationContext()
        val filesDir: File = context.filesDir
        val pingFilePath: String = filesDir.absolutePath + "/ping.wav"

        val pingFile = FileOutputStream(pingFilePath)
        pingFile.use {
            context.assets.open("sound/ping.wav").use { assetFis ->
                assetFis.copyTo(pingFile)
            }
        }

        val files = arrayOf(pingFilePath)
        // Loads the ping as the current file. This replaces currentFilePath and resets the
        // position, so the previous song can be recovered only from the storePlayFile backup.
        prepareForPlaying(files)
        nativeStartPlayPing()
    }

    /**
     * Takes a snapshot of the loaded paths and the native play position. restorePlayFile later
     * reloads from this snapshot.
     */
    fun storePlayFile(){
        filePathBackup = currentFilePath
        filePathBackup2 = currentFilePath2
        playTimeSecBackup = playTimeSec

        Timber
            .tag("LoopbackDetection")
            .d("filePathBackup $filePathBackup playTimeSecBackup $playTimeSecBackup")
    }

    private fun restorePlayFile(){

        Timber.d("$filePathBackup $filePathBackup2")

        // There are three cases: no backing song, two files, or one file. In the file cases
        // nothing is prepared if a file is missing from disk.
        if(filePathBackup == kNoBackingSong)
            prepareForNoBackingSong()
        else{
            if(filePathBackup2 != null){
                val isFileExist1 = File(filePathBackup).exists()
                val isFileExist2 = File(filePathBackup2).exists()
                if(isFileExist1 && isFileExist2)
                    prepareForPlaying(arrayOf(filePathBackup, filePathBackup2!!))
            }else{
                val isFileExist1 = File(filePathBackup).exists()
                if(isFileExist1)
                    prepareForPlaying(arrayOf(filePathBackup))
            }
            // Runs even when no file was prepared, so the position is pushed onto whatever the
            // engine last had loaded.
            playTimeSec = playTimeSecBackup
            Log.d(LogTag, "restorePlayFile $playTimeSecBackup")
        }
    }

    //region Rec
    interface RecordingListner{
        fun onStartRecording(countAtRecStartEndTime: Long)
        fun onStopRecording(countAtRecStartEndTime: Long)
    }
    private lateinit var recordingListner: RecordingListner
    fun setRecordingListener(listener: RecordingListner) {
        recordingListner = listener
    }

    fun startRecording(filepath:String, shouldRecordBacking: Boolean){
        // Marks the engine as busy without notifying the listener. The precount setting comes from
        // the app model instead of from a parameter.
        isPlaying = true
        nativeStartRecordingWithMusicFilePath(filepath, ModelManager.appModel.mEnabledPreCount, shouldRecordBacking)
    }

    fun stopRecording(){
        isPlaying = false
        nativeStopRecording()
    }
    //endregion Rec

    fun suspend(){
        Timber.d("suspend isPlaying@$isPlaying")
        // Pausing before suspendForPing means the listener receives onPauseMusicPlaying. The
        // isSuspended flag records that playback should be restarted.
        if(isPlaying){
            isSuspended = true
            pausePlaying()
        }
        suspendForPing()
    }
    fun resume(){
        Timber.d("restorePlayFile isSuspended@$isSuspended")
        // The song has to be reloaded first because the ping replaced it. Playback then restarts
        // without a precount.
        restorePlayFile()
        if(isSuspended){
            startPlaying(false)
            isSuspended = false
        }
        resumeFromPing()
    }

    //region interface from native side
    // call from C++
    fun onStopMusicPlaying(pos: Int){
        Log.d(LogTag,"onStopMusicPlaying $pos isPlaying:$isPlaying")
        // The native end-of-file callback is reported only if Kotlin still thinks playback is
        // running. This avoids a second notification after stop or pause.
        if(isPlaying){
            isPlaying = false
            musicPlayStateListener.onFinishedMusicPlayingAtEOF()
        }
    }
    interface MusicPlayStateListener{
        fun onFinishedMusicPlayingAtEOF()
        fun onPauseMusicPlaying(){}
        //最初の演奏スタートタイミング
        fun onStartMusicPlaying(){}
        //最後の演奏Stopタイミング
        fun onStopMusicPlaying(){}
    }
    /**
     * Turns each position into one unaccented BeatInfo, keeping the order. For example, [0, 480]
     * gives two beats at 0 and 480.
     */
    fun makeBeatInfoFromArray(array: LongArray): Array<BeatInfo> {
        val beatInfoArray: MutableList<BeatInfo> = mutableListOf<BeatInfo>()
        for (element in array) {
            // 新しい要素を生成してリストに追加
            val beatInfo = BeatInfo()
            beatInfo.pos = element
            beatInfo.accent = false // 必要に応じて変更
            beatInfoArray.add(beatInfo)
        }
        return beatInfoArray.toTypedArray()
    }
    // command/control
    fun setClickVolume(vol: Float) {
        click.clickVolume = vol
    }

    private lateinit var musicPlayStateListener: MusicPlayStateListener
    fun setMusicPlayStateListener(listener: MusicPlayStateListener) {
        musicPlayStateListener = listener
    }
    //endregion Playing

    //region Recording
    // from Native
    fun onStartPlayingForNative(dummy: Int){
        Log.d(LogTag,"onStartPlayingForNative $dummy")
        // Mirrors startPlaying for a start triggered on the native side. It notifies the listener
        // only on a change from not playing.
        if(!isPlaying){
            isPlaying = true
            musicPlayStateListener.onStartMusicPlaying()
        }
    }
    fun onStartRecordingForNative(countAtRecStartEndTime: Long){
        Log.d(LogTag,"onStartRecordingForNative $countAtRecStartEndTime")
        recordingListner.onStartRecording(countAtRecStartEndTime)
    }
    fun onStopRecordingForNative(countAtRecStartEndTime: Long){
        Log.d(LogTag,"onStopRecordingForNative")
        recordingListner.onStopRecording(countAtRecStartEndTime)
    }
    enum class DisplayMessageErrorType{
        DisplayMessageErrorTypeRecordingInvalidFilePath,
        DisplayMessageErrorTypeRecordingFileOpenError,
        DisplayMessageErrorTypeRecordingFileWrite,
    }

    fun onRequestDisplayErrorMessageForNative(errorType: Int){
        // The native code is an ordinal of DisplayMessageErrorType. Codes of 3 or above are
        // ignored.
        if( errorType >= DisplayMessageErrorType.values().size)
            return

        // Ordinals 0 and 1 show an alert on the current activity. Ordinal 2 sends a local
        // broadcast instead.
        when(DisplayMessageErrorType.values()[errorType]){
            DisplayMessageErrorType.DisplayMessageErrorTypeRecordingInvalidFilePath,
            DisplayMessageErrorType.DisplayMessageErrorTypeRecordingFileOpenError -> {
                BaseActivity.showAlertFromCurrentActivity(R.string.ErrorTitle, R.string.ErrorRecodingFailedText, R.string.OK)
            }
            DisplayMessageErrorType.DisplayMessageErrorTypeRecordingFileWrite -> {
                RecnShare.broadcastManager.sendBroadcast(Intent(BROADCAST_ACTION_RECORDING_FILE_WRITE_ERROR))
            }
        }
    }

    //endregion Recording

    fun setPlayVolume(vol: Float){
        nativeSetPlayVolume(vol)
    }
    fun setPlayVolume(vol: Float, ch: Int){
        nativeSetPlayVolumeCh(vol, ch)
    }

    fun setPlayPosition(i: Int) {
        // In no-backing mode there is no song to seek in, so the position request is dropped.
        if(currentFilePath != kNoBackingSong)
            nativeSetPlayPosition(i)
    }

    /**
     * Action of the broadcast sent for a recording file write error. Receivers filter on this
     * string.
     */
    const val BROADCAST_ACTION_RECORDING_FILE_WRITE_ERROR = "RecordingFileWriteError"
}
