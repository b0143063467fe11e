package jp.co.dalratix.emi.rec_n_share.presenters

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View

import java.io.File

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.databinding.FragmentRecordingBindingImpl
import jp.co.dalratix.emi.rec_n_share.databinding.FragmentRecordingBindingLandImpl
import jp.co.dalratix.emi.rec_n_share.databinding.FragmentRecordingBindingSw600dpImpl

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @After
    fun stopApp() {
        stopKoin()
    }

    /**
     * Each layout of the app, in each of its variants, inflates in the main screen's theme, and the
     * app's binding class of the layout finds all its views. The bindings of fragment_main and
     * fragment_media_library_song_select are left out: TabLayout takes its TabItems in as tabs, so
     * their ids are not in the view tree (their fragments look up no tab item).
     */
    @Test
    fun everyLayoutInflatesAndBinds() {
        val main = AppStart.mainScreen().get()
        val unbound = setOf("fragment_main", "fragment_media_library_song_select")
        for ((folder, size) in mapOf("layout" to "", "layout-land" to "land", "layout-sw600dp" to "sw600dp")) {
            val config = Configuration(main.resources.configuration)
            if (size == "land") config.orientation = Configuration.ORIENTATION_LANDSCAPE
            if (size == "sw600dp") config.smallestScreenWidthDp = 600
            val inflater = LayoutInflater.from(ContextThemeWrapper(main, R.style.AppTheme).apply { applyOverrideConfiguration(config) })
            for (name in File("src/main/res/$folder").list()!!.map { it.removeSuffix(".xml") }) {
                val root = inflater.inflate(main.resources.getIdentifier(name, "layout", main.packageName), null)
                if (name == "fragment_recording") {
                    assertEquals("$folder/fragment_recording_0", root.tag)
                    when (size) {
                        "" -> FragmentRecordingBindingImpl(null, root)
                        "land" -> FragmentRecordingBindingLandImpl(null, root)
                        else -> FragmentRecordingBindingSw600dpImpl(null, root)
                    }
                    continue
                }
                val binding = "jp.co.dalratix.emi.rec_n_share.databinding." +
                    name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
                if (name !in unbound && javaClass.classLoader!!.getResource(binding.replace('.', '/') + ".class") != null) {
                    assertNotNull(name, Class.forName(binding).getMethod("bind", View::class.java).invoke(null, root))
                }
            }
        }
    }
}
