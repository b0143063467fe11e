package jp.co.dalratix.emi.rec_n_share.business

import jp.co.dalratix.emi.usbaudiomidilib.UsbAudioIO

/**
 * Reads the USB instrument's audio input (44100 Hz, stereo, 16-bit little endian) through
 * UsbAudioIO, in place of an AudioRecord.
 */
class UsbAudioRecord {
    fun startRecording() {
        UsbAudioIO.startInput()
    }

    /**
     * Blocks until the bytes are available; returns the count read, 0 while input is not started.
     */
    fun read(audioData: ByteArray, sizeInBytes: Int): Int {
        return UsbAudioIO.readInput(audioData, sizeInBytes)
    }

    fun stop() {
        UsbAudioIO.stopInput()
    }
}
