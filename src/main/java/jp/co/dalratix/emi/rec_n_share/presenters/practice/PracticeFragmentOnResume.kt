package jp.co.dalratix.emi.rec_n_share.presenters.practice

/**
 * クラス：onResume用の空クラス
 */
class PracticeFragmentOnResume internal constructor() {
}
