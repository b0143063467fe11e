package jp.co.dalratix.emi.rec_n_share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import jp.co.dalratix.emi.ppeulalibrary.PpEulaAgreementActivity
import jp.co.dalratix.emi.rec_n_share.presenters.AppStart
import jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation.OpeningAnimation

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host as a phone does and prints what each screen shows; writes a PNG of
 * the main screen. Run: mvn -B -q -ntp test -Dtest=StartApp (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val main = AppStart.launch()
        val asked = shadowOf(main.get()).lastRequestedPermission.requestedPermissions
        println("== MainActivity: after the splash, asks for ${asked.joinToString()}")
        AppStart.answerPermissions(main, allow = true)
        AppStart.runNext(main, PpEulaAgreementActivity::class.java) {
            show("agreements", it)
            AppStart.agree(it)
        }
        var page = 0
        AppStart.runNext(main, OpeningAnimation::class.java) { tutorial ->
            AppStart.tutorial(tutorial) { show("tutorial page ${++page}", it) }
        }
        show("main screen", main.get())

        val root = main.get().window.decorView
        val png = File(System.getProperty("build.dir") ?: "target", "main-screen.png")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("main screen written to ${png.absolutePath}")
    }

    private fun show(title: String, screen: Activity) {
        println("== ${screen.javaClass.simpleName}: $title")
        texts(screen.window.decorView).forEach { println("   $it") }
    }

    /** The texts of the views shown, and the descriptions of images. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> listOf(view.contentDescription?.let { "[$it]" } ?: "")
    }.filter { it.isNotBlank() }
}
