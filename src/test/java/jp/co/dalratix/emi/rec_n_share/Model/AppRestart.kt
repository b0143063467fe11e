package jp.co.dalratix.emi.rec_n_share.Model

import android.content.Context
import jp.co.dalratix.emi.rec_n_share.RecnShare
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Starts a new RecnShare over the same files, as after the process was killed: the state a new
 * process would not have is dropped first.
 */
fun restartApp() {
    stopKoin()
    ModelManager.recordModels = hashMapOf()
    ModelManager.musicModels.clear()
    ModelManager.appModel = AppModel()
    ModelManager.readyToWrite = false
    ReflectionHelpers.setStaticField(RecnShare::class.java, "isRealmReady", false)
    val app = RecnShare()
    ReflectionHelpers.callInstanceMethod<Any>(app, "attachBaseContext",
        ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication().baseContext))
    app.onCreate()
}
