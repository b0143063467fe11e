/*
 * Callback RepeatRequest invokes each interval, passing itself as inObject.
 */
package jp.co.dalratix.emi.rec_n_share.MidiDriver

import java.util.EventListener

interface RepeatRequestEventListener : EventListener {
    fun noticeNeedsRepeatRequest(inObject: Any)
}
