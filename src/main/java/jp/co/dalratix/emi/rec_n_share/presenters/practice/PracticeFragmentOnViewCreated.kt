package jp.co.dalratix.emi.rec_n_share.presenters.practice

/**
 * クラス：onViewCreated用の空クラス
 */
class PracticeFragmentOnViewCreated internal constructor() {

}
