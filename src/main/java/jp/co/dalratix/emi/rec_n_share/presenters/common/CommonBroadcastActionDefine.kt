package jp.co.dalratix.emi.rec_n_share.presenters.common

/**
 * Broadcast action names for the application entering the foreground or the background.
 */
object CommonBroadcastActionDefine {
    /**
     * Senders and receivers must use the identical string for the action to match.
     */
    val BROADCAST_ACTION_UI_APPLICATION_WILL_ENTER_FOREGROUND = "UIApplicationWillEnterForeground"

    val BROADCAST_ACTION_UI_APPLICATION_DID_ENTER_BACKGROUND = "UIApplicationDidEnterBackground"
}
