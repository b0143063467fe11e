/*
 * Builds the final shareable file from a RecordModel. It works out trim fractions, writes delayed
 * WAV copies where a track has a delay, and mixes the tracks into one WAV next to the recorded
 * audio. That WAV then goes to a video muxer, a still-image time-lapse encoder or an AAC
 * converter. The model's temp paths are cleared before mixing and again after a successful output.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log

import java.io.File

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.TimeLapseEncoder
import jp.co.dalratix.emi.rec_n_share.business.audio.WavEditor

import kotlin.math.ceil

class AVMuxer {

    private val LogTag = this.javaClass.simpleName;
    private val wavEditor = WavEditor()

    /**
     * Returns (start, length) as fractions of the whole recording. Audio-only models use the
     * stored trim as it is. For video, the start moves back to the nearest sync frame and the
     * length grows so the end point stays put. Example: a 10000 ms video with start 0.25 and
     * length 0.5 seeks to 2,500,000 µs; a sync frame at 2,400,000 µs gives start 0.24 and length
     * 0.51, still ending at 0.75.
     */
    private fun decideTrimPositions(model: RecordModel): Pair<Double, Double> {
        if (model.mIsVideo == false) {
            return Pair(model.mTrimStart, model.mTrimLength)

        } else {
            val videoInfoExtractor = MediaExtractor().apply {
                setDataSource(model.mVideoFileURL)
                selectTrack(0)
            }
            val videoInfoRetriever = MediaMetadataRetriever().apply {
                setDataSource(model.mVideoFileURL)
            }

            // The duration metadata is in milliseconds, while seekTo and sampleTime use
            // microseconds, hence the factor of 1000 both ways.
            val videoLength =
                Integer.parseInt(videoInfoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).toDouble()
            // trims refer to video layer metadata
            videoInfoExtractor.seekTo(
                (model.mTrimStart * videoLength * 1000.0).toLong(),
                MediaExtractor.SEEK_TO_CLOSEST_SYNC
            )
            val trimStart: Double = videoInfoExtractor.sampleTime.toDouble() / videoLength / 1000.0
            val trimLength: Double = model.mTrimStart + model.mTrimLength - trimStart
            Log.d(LogTag, "trimStart : " + trimStart + ", trimLength : " + trimLength)
            videoInfoExtractor.release()
            videoInfoRetriever.release()
            return Pair(trimStart, trimLength)
        }
    }

    /**
     * Writes a delayed copy to destinationPath and returns that path, or returns originalPath
     * untouched when the delay is zero, so the mixer gets a usable path in both cases.
     */
    private fun applyDelay(delayMs: Int, destinationPath: String, originalPath: String): String {
        if (delayMs != 0) {
            wavEditor.trimAndPad(destinationPath, originalPath, delayMs.toDouble())
            return destinationPath
        }
        return originalPath
    }

    fun execute(outpath: String, model: RecordModel): Boolean {
        Log.d(
            LogTag, "execute " + outpath + " " + model.mVideoFileURL + " " + model.mAudioFileURL + " " + model.mMusicFileURL
        )
        // Without an output path or recorded audio there is nothing to mix, so the call fails
        // before any file is touched.
        if (outpath.isEmpty() == true || model.mAudioFileURL.isEmpty()) {
            return false
        }

        val (trimStart, trimLength) = decideTrimPositions(model)

        // --- tmp file delete --- //
        if (File(model.getAudioTmpFilePath()).exists()) {
            File(model.getAudioTmpFilePath()).delete()
        }
        if (File(model.getMusicTmpFilePath()).exists()) {
            File(model.getMusicTmpFilePath()).delete()
        }

        // --- audioMixer --- //
        var mixedAudioPath = changeToMixAudioName(model.mAudioFileURL);
        Log.d(LogTag, "audioMixer.mix_file")
        val audioMixer = AudioMixer()

        // In single-track mode the delayed recording is passed as both sources with the second
        // volume at 0.0, so only the first track contributes. A track count matching neither mode
        // skips mixing.
        if (model.mTrackCount == ModelManager.TrackMode.SINGLE.trackCount) {
            val delayedAudioPath = applyDelay(model.mAudioDelay, model.getAudioTmpFilePath(), model.mAudioFileURL)
            audioMixer.mixFile(
                delayedAudioPath,
                delayedAudioPath,
                mixedAudioPath,
                model.mDrumVolumeRatio.toDouble(),
                0.0,
                trimStart,
                trimLength
            )
        } else if (model.mTrackCount == ModelManager.TrackMode.TWO.trackCount) {
            val delayedAudioPath = applyDelay(model.mAudioDelay, model.getAudioTmpFilePath(), model.mAudioFileURL)
            val delayedMusicPath = applyDelay(model.mMusicDelay, model.getMusicTmpFilePath(), model.mMusicFileURL)
            audioMixer.mixFile(
                delayedAudioPath,
                delayedMusicPath,
                mixedAudioPath,
                model.mDrumVolumeRatio.toDouble(),
                model.mSongVolumeRatio.toDouble(),
                trimStart,
                trimLength
            )
        }

        // --- movieMuxer --- //
        if (model.mIsVideo == true) { //Video
            Log.d(LogTag, "movieMuxer.mux_audio")

            val movieMuxer = MovieMuxer()
            val mmr: MediaMetadataRetriever = MediaMetadataRetriever()
            mmr.setDataSource(model.mVideoFileURL)
            val orientation =
                Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
            mmr.release()

            movieMuxer.muxAudio(model.mVideoFileURL, mixedAudioPath, outpath, orientation, trimStart, trimLength)

        } else if (model.mIsVideo == false && model.mImage != "") {

            var imageUris: MutableList<Uri> = mutableListOf()

            //input audio LengthSec
            var inputAudioLengthSec = WavEditor().audioTimeLengthSec(model.mAudioFileURL)
            // 5 frames per second of trimmed audio
            var frameNum = ceil(inputAudioLengthSec * trimLength * 5).toInt()
            // frameNum is the trimmed duration times five, rounded up, and the same image is
            // repeated that many times. Example: a 12.0 s recording trimmed to 0.5 gives 30
            // copies. The duration is measured on the undelayed recording.
            for (i in 1..frameNum) {
                imageUris.add(Uri.parse(model.mImage))
            }

            var encoder = TimeLapseEncoder()
            encoder.encode(RecnShare.applicationContext(), imageUris, mixedAudioPath, outpath)

        } else {
            //Audio
            Log.d(LogTag, "convertWavToAac")
            // A nonzero converter result counts as failure and returns before the mixed WAV and
            // temp files are removed.
            if (AudioUtility.convertWavToAac(mixedAudioPath, outpath) != 0) {
                return false
            }
        }

        // tmp file delete
        File(mixedAudioPath).delete()
        // This cleanup runs only once an output has been produced.
        if (File(model.getAudioTmpFilePath()).exists()) {
            File(model.getAudioTmpFilePath()).delete()
        }
        if (File(model.getMusicTmpFilePath()).exists()) {
            File(model.getMusicTmpFilePath()).delete()
        }
        return true
    }

    /**
     * Derives the mix path by replacing the extension, e.g. /x/rec.wav becomes /x/rec_mix.wav. The
     * path needs a '.', since lastIndexOf returns -1 otherwise and substring throws.
     */
    private fun changeToMixAudioName(path: String): String {
        val sep = path.lastIndexOf(".")
        return path.substring(0, sep) + "_mix.wav"
    }
}
