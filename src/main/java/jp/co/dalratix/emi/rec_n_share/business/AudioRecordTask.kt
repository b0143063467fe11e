/*
 * Runs a singleton capture loop on an audio-priority thread that reads 1024-byte blocks from a
 * UsbAudioRecord and keeps a running sample counter. start() posts the loop, and stop() flags it
 * to end and then joins the thread. While loopback listening is on, each block is scanned for a
 * loud sample. A hit resets the counter to zero and notifies the listener, so the counter becomes
 * the shared timeline. startRecording and stopRecording only set target counts, and between those
 * counts the loop writes blocks to the WavFileWriter from setRecordingFile and fills per-slice RMS
 * levels for drawing.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder.AudioSource
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.locks.ReentrantLock
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import timber.log.Timber
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

object AudioRecordTask {
    internal val LogTag=AudioRecordTask::class.java.simpleName

    init {
        Log.d(LogTag,"init")
    }

    private val lock= ReentrantLock()
    @Volatile internal var isStopThread=false
    var isListeningLoopback=false
        private set

    private var syncCount=0L
    private var syncStopCount=0L
    /**
     * Advances by samplesToRead (256) after every block the loop reads, whatever byte count was
     * returned; listenLoopback resets it to 0.
     */
    var accumulativeCount=0L
        private set
    private var detectLoopbackListener:DetectLoopbackListener?=null

    internal var isThreadStart=false
    // Recording only takes effect once the sample count reaches the requested sync point
    internal var isRecording=false
        get() = field && accumulativeCount>=syncCount
        private set
    internal var shouldStopRecording=false
        get() = field && accumulativeCount>=syncStopCount
        private set
    private val bufferSizeMultiplier=30
    private val samplesToRead = 256
    private val bytesToRead =1024
    internal var outputFile: WavFileWriter?=null
    private var audioHandler:Handler?=null

    internal var directBuffer: ByteBuffer = ByteBuffer.allocateDirect(bytesToRead)
    internal val byteArray = ByteArray(bytesToRead)
    private var audioThread : HandlerThread?=null

    /**
     * The loops index audioOutputByte from 0 until this value, and the array is sized from it
     * once, so the two must stay equal.
     */
    internal var ON_DRAW_BUF_SIZE=8
    var audioOutputByte=ShortArray(ON_DRAW_BUF_SIZE)
        private set

    private var audioRecordEncoder:AudioRecordEncoder?=null
    private var retry=0

    private val runnable=object: Runnable {
         override fun run() {
            Timber.tag("LoopbackDetection").d("AudioThread start ${Thread.currentThread().id}")
            isThreadStart=true
            // The recorder is started once per run, and the loop then reads into the shared
            // byteArray until isThreadStart turns false.
            val recorder=usbAudioRecord!!
            recorder.startRecording()
            while(isThreadStart){
                directBuffer.clear()
                val usbAudioRecord=usbAudioRecord!!
                val byteReadCount=usbAudioRecord.read(byteArray,byteArray.size)
                // wrap shares byteArray rather than copying it and gives position 0 and limit 1024
                // on each pass; the clear() above acts on the previous pass's buffer.
                directBuffer=ByteBuffer.wrap(byteArray)
                directBuffer.order(ByteOrder.LITTLE_ENDIAN)

                if(isListeningLoopback){
                    listenLoopback()
                }

                if(isRecording){
                    // Level meter: one RMS value per slice of the read block
                    val width=byteReadCount/ON_DRAW_BUF_SIZE
                    for (i in 0 until ON_DRAW_BUF_SIZE) {
                        // With a full 1024-byte read, width is 128, so each of the 8 slices is 64
                        // shorts; if the buffer runs out early, the remaining entries stay 0.
                        val tempByte=ShortArray(width/2)
                        for (i2 in 0 until width/2){
                            if(directBuffer.remaining()<2)break
                            tempByte[i2] = directBuffer.getShort()
                        }
                        audioOutputByte[i]= rootMeanSquare(tempByte)
                    }
                    if (byteReadCount > 0) {
                        // Positioning at byteReadCount and then flipping sets the limit to the
                        // bytes read and the position to 0, which undoes the meter's reads so the
                        // writer gets the whole block.
                        directBuffer.position(byteReadCount)
                        directBuffer.flip()
                        outputFile!!.write(directBuffer,byteReadCount)
                    }

                    if(shouldStopRecording) {
                        Log.d(LogTag, "Audio Recording end ")
                        isRecording=false
                        shouldStopRecording=false
                        outputFile!!.close()
                        for (i in 0 until ON_DRAW_BUF_SIZE)audioOutputByte[i]=0
                    }
                }
                // The current pass finishes, including the counter increment, before the loop
                // exits.
                if(isStopThread){
                    isThreadStart=false
                }
                accumulativeCount+=samplesToRead
            }
            // Closes the file for a stop that was already due when the loop ended.
            if(isRecording && shouldStopRecording) {
                Log.d(LogTag, "Audio Recording end ")
                isRecording=false
                shouldStopRecording=false
                outputFile!!.close()
                for (i in 0 until ON_DRAW_BUF_SIZE)audioOutputByte[i]=0
            }
            Log.d(LogTag, "AudioThread end ${Thread.currentThread().id}")
        }
    }

    /**
     * Truncates the root mean square toward zero; an empty array divides 0 by 0, giving NaN, which
     * toInt turns into 0.
     */
    internal fun rootMeanSquare(nums: ShortArray): Short {
        var ms = 0.0
        for (num in nums) ms += num.toDouble().pow(2.0)
        ms /= nums.size
        return sqrt(ms).toInt().toShort()
    }

    fun start(){
        Log.d(LogTag,"start")
        isStopThread=false
        audioThread= HandlerThread("AudioThread", Process.THREAD_PRIORITY_AUDIO)
        audioThread?.start()
        audioHandler=Handler(audioThread?.looper)
        audioHandler!!.post(runnable)
    }

    fun stop(){
        // An active recording is ended first with stop count 0, so the loop closes the file on its
        // next block before it exits.
        if(isRecording){
            Log.d(LogTag,"ForceStopRecording")
            MusicPlayAndRec.stopRecording()
            stopRecording(0L)
        }
        isStopThread=true
        Log.d(LogTag,"isThreadStart $isThreadStart ${Thread.currentThread().id}")
        usbAudioRecord?.stop()

        // join blocks the caller until the loop's run() has returned and the thread has ended.
        audioThread?.quitSafely()
        audioThread?.join()
        audioThread=null

        Log.d(LogTag, "AudioThread stop")
    }

    fun startRecording(count:Long){
        // Example: with the counter at 0 and count 1024, the blocks read at 0, 256, 512 and 768
        // are skipped, and writing starts with the fifth block.
        lock.withLock {
            Log.d(AudioRecordTask::class.java.simpleName,"${javaClass.enclosingMethod?.name} startRecording ${count} $accumulativeCount")
            syncCount=count
            isRecording=true
            shouldStopRecording=false
        }
    }

    fun stopRecording(count:Long){
        // Without a running audio thread the call is ignored, and no stop target is set.
        audioThread?: return
        lock.withLock {
            Log.d(LogTag,"stopRecording ${count} $accumulativeCount")
            shouldStopRecording=true
            syncStopCount=count
        }
    }

    fun setAudioEncoder(recordEncoder: AudioRecordEncoder){
        audioRecordEncoder=recordEncoder
    }

    fun setDetectLoopbackListener(listener:DetectLoopbackListener){
        detectLoopbackListener=listener
    }

    @Throws(IOException::class)
    fun setRecordingFile(path:String){
        outputFile = WavFileWriter(path)
    }

    fun startListeningLoopback() {
        // retry counts repeated calls made while listening is still on and is reset to 0 on a
        // fresh start.
        if(isListeningLoopback){
            retry++
        }else{
            retry=0
        }
        isListeningLoopback=true
    }

    fun stopListeningLoopback(){
        isListeningLoopback=false
    }

    internal fun listenLoopback(){
        Timber.tag("LoopbackDetection").d("listening..")
        // order() changes directBuffer's own byte order, so the meter reads later in the same pass
        // also use native order; a 1024-byte block gives 512 shorts, of which indices 0, 2, and so
        // on up to 510 are checked.
        val intBuffer = directBuffer.order(ByteOrder.nativeOrder()).asShortBuffer()
        for(i in 0 .. intBuffer.capacity()-2 step 2 ){
            val ab=abs(intBuffer.get(i).toFloat())
            // The first magnitude above 500 resets the counter to 0, and the increment at the end
            // of the pass then makes the next block 256; listening stops and the callback fires
            // once.
            if (ab>500) {
                accumulativeCount=0L
                isListeningLoopback=false
                detectLoopbackListener?.onDetectLoopback()
                break
            }
        }
    }

    private fun getAudioRecord(): AudioRecord? {
        val bufferSize = AudioRecord.getMinBufferSize(
            44100,
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        // Defaults to 30720 bytes; if the platform minimum is larger, it is rounded up to a
        // multiple of 1024 and doubled, e.g. a minimum of 40000 gives (39+1)*1024*2 = 81920.
        var bufferSizeInBytes = bytesToRead * bufferSizeMultiplier
        if (bufferSizeInBytes < bufferSize) {
            bufferSizeInBytes = (bufferSize / bytesToRead + 1) * bytesToRead * 2
        }

        val audioRecord = AudioRecord(
            AudioSource.DEFAULT,
            44100,
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSizeInBytes
        )

        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            Log.w(LogTag, "AudioRecord not initialized")
            return null
        }

        return audioRecord
    }

    /**
     * The loop dereferences this with !!, so it must stay non-null while the thread runs.
     */
    private var usbAudioRecord:UsbAudioRecord?=UsbAudioRecord()

    interface StartRecordingLisntener{
        fun startRecording()
    }
    interface AudioRecordEncoder{
        fun encode(byteBuffer: ByteBuffer, size: Int)
    }
    interface DetectLoopbackListener{
        fun onDetectLoopback()
    }
}
