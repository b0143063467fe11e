/*
 * Represents a time as an integer value over a timescale, where seconds are value divided by
 * timescale; 1.5 s at timescale 600 stores 900, and getMillis gives 1500, dropping any fraction.
 */
package jp.co.dalratix.emi.rec_n_share.business

class CMTime(private var value: Long, private var timescale: Int) {
    companion object {
        val kCMTimeZero = CMTime(0, 1)

        fun CMTimeMakeWithSeconds(seconds: Double, preferredTimescale: Int): CMTime {
            val _value = (seconds * preferredTimescale).toLong()
            return CMTime(_value, preferredTimescale)
        }

        fun CMTimeGetSeconds(time: CMTime): Double {
            return time.value.toDouble() / time.timescale
        }
    }

    fun getMillis(): Long {
        val s = CMTimeGetSeconds(this)
        return (s * 1000).toLong()
    }
}
