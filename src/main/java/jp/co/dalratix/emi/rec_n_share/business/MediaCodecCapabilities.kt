/*
 * Picks an H.264 encoder and filters the camera output sizes down to those it supports at 30 fps,
 * then picks a default size from that filtered list.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.util.Size

class MediaCodecCapabilities {
    companion object {
        fun getVideoSizeList(outputSizeList: Array<Size>): List<Size> {
            val h264Regex = "h264".toRegex()
            val supportedSizeList = outputSizeList
            var codecInfos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.filter {
                it.isEncoder && it.supportedTypes.firstOrNull() == "video/avc"
            }
            // Prefers an encoder whose name lacks lowercase h264; first() throws
            // NoSuchElementException when no AVC encoder exists.
            val codecInfo = codecInfos.firstOrNull {
                !h264Regex.containsMatchIn(it.name)
            } ?: codecInfos.first()
            val codecInfoCapabilities =  codecInfo.getCapabilitiesForType("video/avc")
            val codecInfoVideoCapabilities = codecInfoCapabilities.videoCapabilities
            // Keeps only landscape or square sizes with width at most 1920 and height at least
            // 144, and returns them widest first.
            return supportedSizeList.filter {
                codecInfoVideoCapabilities.areSizeAndRateSupported(it.width, it.height, 30.0) &&
                        it.width >= it.height && it.width <= 1920 && it.height >= 144

            }.sortedByDescending { it.width }
        }

        fun getDefaultVideoSize(videoSizeList: List<Size>): Size {
            val default720p = Size(1280, 720)
            val default480p = Size(640, 480)
            val defaultSize = videoSizeList.firstOrNull {
                    it.height == default720p.height && it.width == default720p.width
            }
                ?: videoSizeList.firstOrNull {
                    // Because the list is sorted widest first, this finds the widest size no wider
                    // than 1280; last() throws on an empty list.
                    it.width <= default720p.width
                } ?: videoSizeList.last()
            return defaultSize
        }

    }
}
