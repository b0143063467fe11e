/*
 * Wraps Firebase Analytics: init stores the shared analytics instance, setOptOut turns collection
 * on or off, and each Event constant sends itself through IEvent.sendEvent. sendEvent copies the
 * caller's key-value pairs into a Bundle, adds the connected MIDI device's family code and device
 * number, logs them, and sends the bundle under the event's itemName.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.app.Application
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager

/**
 * Firebase Analyticsのwrapperクラス
 */
class FirebaseAnalyticsWrapper {
    companion object {
        /**
         * Set only by init, so calling setOptOut or sendEvent first throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        const val PARAMETER_KEY_FAMILY_CODE = "family_code"
        const val PARAMETER_KEY_DEVICE_NUMBER = "device_number"
        const val PARAMETER_KEY_TITLE = "title"
        const val PARAMETER_KEY_TYPE = "type"

        fun init(appContext: Application) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
        }

        fun setOptOut(isOptOuted: Boolean) {
            // Opting out disables collection, so passing true turns analytics off.
            firebaseAnalytics.setAnalyticsCollectionEnabled(!isOptOuted)
        }
    }

    /**
     * Each itemName is the Firebase event name that is sent, for example Event_Share for Share.
     */
    enum class Event(override val itemName: String) : IEvent {
        Share(itemName = "Event_Share"),
        ABRepeatButton(itemName = "Event_ABRepeatButton"),
        EnterAudioAnalyze(itemName = "Event_EnterAudioAnalyze"),
        RecordPlay(itemName = "Event_RecordPlay"),
        RecVideo(itemName = "Event_RecVideo"),
        ConnectInstrument(itemName = "Event_ConnectInstrument"),
        ClickButton(itemName = "Event_ClickButton"),
        SelectMusic(itemName = "Event_SelectMusic"),
        Play1min(itemName = "Event_Play1min"),
        Play(itemName = "Event_Play"),
        TempoChange(itemName = "Event_TempoChange"),
        RecordEdit(itemName = "Event_RecordEdit"),
    }

    interface IEvent {
        val itemName: String

        /**
         * With the default empty map, only the two device identity parameters are sent.
         */
        fun sendEvent(optionalKeyValueList: Map<String, String> = emptyMap()) {
            val bundle = Bundle()
            for (map in optionalKeyValueList) {
                bundle.putString(map.key, map.value)
            }

            // 接続中デバイスの識別コード（未接続時は"0000"）
            val familyCode =
                ModelManager.currentMIDIDevice?.familyCodeAsHexString() ?: "0000"
            val deviceNumberCode =
                ModelManager.currentMIDIDevice?.deviceNumberCodeAsHexString() ?: "0000"
            // These are written after the caller's pairs, so a caller key named family_code or
            // device_number is overwritten.
            bundle.putString(PARAMETER_KEY_FAMILY_CODE, familyCode)
            bundle.putString(PARAMETER_KEY_DEVICE_NUMBER, deviceNumberCode)
            val debugBundleString =
                "[device identity] fc:${bundle[PARAMETER_KEY_FAMILY_CODE]} dn:${bundle[PARAMETER_KEY_DEVICE_NUMBER]}"
            Log.d(
                IEvent::class.java.simpleName,
                "${object {}.javaClass.enclosingMethod?.name} ${debugBundleString}"
            )

            firebaseAnalytics.logEvent(itemName, if (bundle.isEmpty) null else bundle)
        }
    }
}
