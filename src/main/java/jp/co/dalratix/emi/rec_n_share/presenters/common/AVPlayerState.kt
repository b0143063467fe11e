/*
 * Names two states, PauseOnReady and PlayOnReady, with no behaviour attached here.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

enum class AVPlayerState {
    PauseOnReady, PlayOnReady
}
