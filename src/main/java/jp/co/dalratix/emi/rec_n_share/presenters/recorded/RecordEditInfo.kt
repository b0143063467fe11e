package jp.co.dalratix.emi.rec_n_share.presenters.recorded

/**
 * 編集情報
 *
 * @property mTrimStart       先頭位置
 * @property mTrimLength      終わり位置
 * @property duration         全体長
 */
class RecordEditInfo(
    /**
     * 先頭位置
     */
    var mTrimStart: Double = 0.0,
    /**
     * 終わり位置
     */
    var mTrimLength: Double = 0.0,
    /**
     * 全体長
     */
    var duration: Float = 0.0f
)
