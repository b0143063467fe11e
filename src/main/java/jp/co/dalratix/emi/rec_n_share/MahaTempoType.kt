/*
 * Maps each tempo mode to an integer code: -1 for half, 0 for normal, 1 for double. fromInt falls
 * back to normal for unknown codes.
 */
package jp.co.dalratix.emi.rec_n_share

enum class MahaTempoType(val int: Int) {
    MahaTempoType_HalfTempo(-1),
    MahaTempoType_NormalTempo(0),
    MahaTempoType_DoubleTempo(1);

    companion object {
        fun fromInt(int: Int): MahaTempoType {
            values().forEach {
                if(it.int == int) return it
            }
            return MahaTempoType_NormalTempo
        }
    }
}
