/*
 * Connects the app to the Adjust SDK. init starts Adjust in production mode with the app token and
 * registers lifecycle callbacks that forward activity resume and pause to Adjust. Events are
 * tracked through IEvent.sendEvent, which builds an AdjustEvent from a token and can attach
 * partner parameters. setOptOut turns the whole SDK on or off.
 */
package jp.co.dalratix.emi.rec_n_share

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent

class AdjustManager {
    companion object {
        val ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN"

        /**
         * These keys are meant for the optional map passed to sendEvent, where each one becomes
         * the name of a partner parameter.
         */
        val PARAMETER_KEY_CATEGORY = "category"
        val PARAMETER_KEY_PRODUCT = "product"
        val PARAMETER_KEY_PAGE = "page"
        val PARAMETER_KEY_ARTIST = "artist"

        fun init(appContext: Application) {
            Adjust.onCreate(
                AdjustConfig(
                    appContext,
                    ADJUST_APP_TOKEN,
                    AdjustConfig.ENVIRONMENT_PRODUCTION
                )
            )
            // Every activity's resume and pause is forwarded to Adjust, so its session follows
            // whichever activity is in front.
            appContext.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }

        fun setOptOut(isOptOuted: Boolean) {
            // The flag is inverted: passing true (opted out) disables the SDK, and passing false
            // enables it again.
            Adjust.setEnabled(!isOptOuted)
        }
    }

    /**
     * Each constant holds its Adjust event token. This satisfies IEvent, so a call site can simply
     * write Event.Play1min.sendEvent().
     */
    enum class Event(override val eventToken: String) : IEvent {
        Connect("1g71vs"),
        ConnectFirst("k8lteb"),
        SelectMusic("gqyyv2"),
        PlayStart("k21ic9"),
        Play1min("njqmn8"),
        PlayComplete("tfuc31"),
        Record("nxh5xd"),
        PlayBack("j90oui"),
        Shared("jpzm8p")
    }

    interface IEvent {

        val eventToken: String

        fun sendEvent(optionalKeyValueList: Map<String, String> = emptyMap()) {
            val adjustEvent = AdjustEvent(eventToken)
            // Each map entry is added as one partner parameter. The default empty map sends the
            // event with no parameters.
            optionalKeyValueList.map { adjustEvent.addPartnerParameter(it.key, it.value) }
            Adjust.trackEvent(adjustEvent)
        }
    }

    /**
     * Only resume and pause are passed on to Adjust. The other lifecycle callbacks do nothing.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }
    }
}
