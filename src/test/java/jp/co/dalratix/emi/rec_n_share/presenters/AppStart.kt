package jp.co.dalratix.emi.rec_n_share.presenters

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Environment
import android.os.HandlerThread
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.viewpager.widget.ViewPager

import java.time.Duration

import jp.co.dalratix.emi.ppeulalibrary.PpEulaAgreementActivity
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation.OpeningAnimation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers

/**
 * Goes through the app's start as a user does on a phone: the launcher intent, the system's
 * permission dialog, then each screen an activity starts, run on top of it until it finishes.
 */
object AppStart {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper's clock on by [millis]. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets [millis] pass on the real clock too, for the app's timers and threads. */
    fun pass(millis: Long) = repeat((millis / 100).toInt()) { Thread.sleep(100); idle(100) }

    /** Waits for [done] while the app's own threads and timers run, up to [seconds] seconds. */
    fun waitFor(seconds: Int = 30, done: () -> Boolean) {
        repeat(seconds * 10) {
            idle()
            if (done()) return
            pass(100)
        }
        fail("nothing happened in $seconds s")
    }

    /** Free space on the phone's data partition: [megabytes] MB (the host reports none). */
    fun freeSpace(megabytes: Int) {
        val blocks = megabytes * 256
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks)
    }

    /**
     * Gives the phone its free storage and creates the manifest's content providers, as Android
     * does when the app starts (Robolectric leaves that to the test), then starts the manifest's
     * launcher activity and lets the splash logo fade in and out (2 s).
     */
    fun launch(): ActivityController<MainActivity> {
        newProcess()
        freeSpace(4000)
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(launcher, intent).setup().also { idle(3000) }
    }

    /**
     * The process lifecycle outlives the app of each test: back to a process with no activity,
     * observed by this test's app alone. The earlier apps' waveform threads end with their process:
     * an interrupted idle looper spins under Robolectric (its poll sets the interrupt again).
     */
    private fun newProcess() {
        Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().filter { it.name == "WaveformThread" }.forEach { it.quit() }
        val owner = ProcessLifecycleOwner.get()
        ReflectionHelpers.setField(owner, "mStartedCounter", 0)
        ReflectionHelpers.setField(owner, "mResumedCounter", 0)
        ReflectionHelpers.setField(owner, "mPauseSent", true)
        ReflectionHelpers.setField(owner, "mStopSent", true)
        val registry = owner.lifecycle as LifecycleRegistry
        ReflectionHelpers.getField<Iterable<Map.Entry<LifecycleObserver, *>>>(registry, "mObserverMap")
            .map { it.key }.filter { it is RecnShare && it !== app }.forEach { registry.removeObserver(it) }
        registry.currentState = Lifecycle.State.CREATED
    }

    /** A returning user: agreements signed and tutorial seen; the app starts to the main screen. */
    fun mainScreen(): ActivityController<MainActivity> {
        app.getSharedPreferences(PpEulaAgreementActivity.PREFERENCE_NAME, 0).edit()
            .putStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_EULA_SET, setOf(app.getString(R.string.URLEULA)))
            .putStringSet(PpEulaAgreementActivity.PREFERENCE_KEY_PP_SET, setOf(app.getString(R.string.URLPrivacyPolicy)))
            .commit()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("InitState", 1).commit()
        return launch().also { answerPermissions(it, allow = true) }
    }

    /** Answers the pending permission request as the system dialog does: pause, answer, resume. */
    fun answerPermissions(main: ActivityController<out Activity>, allow: Boolean) {
        val request = shadowOf(main.get()).lastRequestedPermission
        val names = request.requestedPermissions
        main.pause()
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val answer = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        main.get().onRequestPermissionsResult(request.requestCode, names, answer)
        main.resume()
        idle()
    }

    /**
     * Runs the activity that [from] started last on top of it; [act] works on that screen until
     * it finishes. Then [from] comes back and, when it asked for one, gets the result.
     */
    fun <T : Activity> runNext(from: ActivityController<out Activity>, type: Class<T>, act: (T) -> Unit): T {
        val started = shadowOf(from.get()).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component?.className)
        from.pause()
        val next = Robolectric.buildActivity(type, started.intent).setup()
        from.stop()
        idle()
        act(next.get())
        idle()
        assertTrue(next.get().isFinishing)
        next.pause()
        from.restart()
        if (started.requestCode >= 0) {
            shadowOf(from.get()).receiveResult(started.intent, shadowOf(next.get()).resultCode, shadowOf(next.get()).resultIntent)
        }
        from.resume()
        next.stop().destroy()
        idle()
        return next.get()
    }

    /** Ticks both boxes and presses Next. */
    fun agree(eula: PpEulaAgreementActivity) {
        eula.findViewById<CheckBox>(R.id.checkBox_eula).performClick()
        eula.findViewById<CheckBox>(R.id.checkBox_pp).performClick()
        eula.findViewById<View>(R.id.button_next).performClick()
    }

    /** Swipes through the three tutorial pages ([seen] gets each) and presses the start button. */
    fun tutorial(tutorial: OpeningAnimation, seen: (OpeningAnimation) -> Unit = {}) {
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        val start = tutorial.findViewById<View>(R.id.startButton)
        for (page in 0..2) {
            pager.setCurrentItem(page, false)
            // a page animates on timers of the real clock: give it the time a user looks at it
            pass(2000)
            if (page == 2) waitFor { start.isShown }
            seen(tutorial)
        }
        start.performClick()
    }

    /** The first start: permissions allowed, agreements signed and the tutorial run to its end. */
    fun firstStart(): ActivityController<MainActivity> {
        val main = launch()
        answerPermissions(main, allow = true)
        runNext(main, PpEulaAgreementActivity::class.java) { agree(it) }
        runNext(main, OpeningAnimation::class.java) { tutorial(it) }
        return main
    }
}
