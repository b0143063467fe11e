/*
 * Maps the numeric status codes returned by the native engine, 500 to 512, onto named results.
 * prepareForPlaying turns its native return value into one of these through fromInt.
 */
package jp.co.dalratix.emi.rec_n_share.business.audio

// Rec Play
enum class MusicPlayAndRecErrorType constructor(val int: Int) {
    // 500
    None(500),
    FinishedPlayingAtEOF(501),
    SetInvalidValue(502),
    FailedToConnect(503),
    FailedToSend(504),
    FailedToReceive(505),
    FailedMicAccess(506),
    FailedReadFile(507),
    FailedConvertFile(508),
    SongRecMemoryFull(509),
    SongRecFailedWriteFile(510),
    Undefined(511),
    InvalidAudioFormat(512),
    ;

    companion object {
        /**
         * Any code not listed, including out-of-range values, maps to Undefined.
         */
        fun fromInt( index: Int)
            = values().firstOrNull{it.int == index}?: Undefined
    }
}
