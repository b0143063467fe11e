/*
 * Tells player requests whether to report their completion as an event.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.common

enum class AVPlayerNotify {
    Notify,
    DoNotNotify,
}
