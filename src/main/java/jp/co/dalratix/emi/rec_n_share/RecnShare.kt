/*
 * Application class that loads the native libraries, starts Koin dependency injection, opens the
 * Realm database with a one-time file backup before migration, and ties the USB MIDI driver to the
 * process lifecycle. onCreate stores the instance, then sets up injection, the database and
 * analytics, and finally registers itself with ProcessLifecycleOwner. From then on, process
 * ON_START starts the driver and posts a foreground broadcast, and ON_STOP shuts USB down and
 * posts a background broadcast. The companion object holds global flags shared across the app, and
 * any helper there that needs a Context only works after onCreate has set the instance.
 */
package jp.co.dalratix.emi.rec_n_share

import android.app.Application
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MidiReceiver
import jp.co.dalratix.emi.rec_n_share.Model.RealmMigrator
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.business.NotificationCenter
import jp.co.dalratix.emi.rec_n_share.business.audio.AnalyzeAudio_Wrapper
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.dependencyinjection.recordedSongModule
import jp.co.dalratix.emi.rec_n_share.dependencyinjection.videoPlayModule
import jp.co.dalratix.emi.rec_n_share.presenters.common.CommonBroadcastActionDefine
import jp.co.dalratix.emi.usbaudiomidilib.UsbMidiIO
import jp.co.dalratix.emi.usbaudiomidilib.UsbUtil
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream


class RecnShare : Application(), LifecycleObserver {

    init {
        // These loads run in the instance initializer, so before onCreate; a missing library
        // throws UnsatisfiedLinkError and creation of the Application fails.
        System.loadLibrary("RecnShare")
        System.loadLibrary("usbaudiomidilib")
    }

    object Driver {
        /**
         * A single receiver lives for the whole process and is reused on every start.
         */
        private var midiReceiver: MidiReceiver =
            MidiReceiver()

        fun onStart(context: Context) {
            UsbUtil.init(context, true)
            // The same receiver object is registered as both the USB state callback and the MIDI
            // receive callback; each cast throws ClassCastException if it does not implement that
            // interface.
            UsbUtil.setStateChangeCallback(midiReceiver as UsbUtil.IStateChangeCallback)
            UsbMidiIO.setMidiReceiveCallback(midiReceiver as UsbMidiIO.IMidiReceiving, true)
            MusicPlayAndRec.start()
            UsbUtil.onStart(context)
            // Permission is requested only when firstCreate is false; it starts as true.
            if (!firstCreate) {
                UsbUtil.requestUsbPermission()
            }
        }

        fun onStop(context: Context) {
            UsbUtil.deinit(context)
        }
    }

    override fun onCreate() {
        // Tag is the class name, the message starts with the calling method's name
        Log.d(RecnShare::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ")
        super.onCreate()
        // Must be set before initDependencyInjection, because that calls applicationContext(),
        // which dereferences instance with !!.
        instance = this

        initDependencyInjection()

        initDatabase()

        AdjustManager.init(this)
        FirebaseAnalyticsWrapper.init(this)
        // Adding the observer after the process lifecycle has already reached CREATED makes the
        // lifecycle replay ON_CREATE to it, so onAppCreate runs as a result of this call.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun initDependencyInjection() {
        startKoin {
            // Android context

            androidLogger(Level.DEBUG)
            androidContext(RecnShare.applicationContext())
            // modules
            modules(listOf(videoPlayModule, recordedSongModule))

        }
    }

    private fun applicationDidEnterBackground() {
        // Going to the background also clears the logo animation flag, which starts as true.
        isLogoAnimating = false
        isForeground = false

        NotificationCenter.default.post(Intent(CommonBroadcastActionDefine.BROADCAST_ACTION_UI_APPLICATION_DID_ENTER_BACKGROUND))
    }

    private fun applicationWillEnterForeground() {
        isForeground = true
        NotificationCenter.default.post(Intent(CommonBroadcastActionDefine.BROADCAST_ACTION_UI_APPLICATION_WILL_ENTER_FOREGROUND))
    }

    // ライフサイクルはここで管理
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {

        // The driver is started before the foreground broadcast is posted, and on stop it is shut
        // down before the background broadcast.
        Driver.onStart(this.applicationContext)
        this.applicationWillEnterForeground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        Driver.onStop(this.applicationContext)
        this.applicationDidEnterBackground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreate() {
        // startService can throw, for example when the platform refuses to start a service from
        // the background; the error is only logged.
        try {
            val intent = Intent(applicationContext, ClosingService::class.java)
            this.startService(intent)
        } catch (e: Exception) {
            Log.d(RecnShare::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ${e.message}")
        }
    }

    private fun showStatus(realm: Realm) {
        val txt = realmString(realm)
        Log.d(RecnShare::class.java.simpleName, "${javaClass.enclosingMethod?.name} $txt")
    }

    private fun realmString(realm: Realm): String {
        var builder = StringBuilder()
        // Each RecordModel is written on its own line; with no records the placeholder text is
        // returned instead.
        realm.where(RecordModel::class.java).findAll().forEach {
            builder.append(it.toString()).append("\n")
        }
        return if (builder.isEmpty()) {
            "<data was deleted>"
        } else {
            builder.toString()
        }
    }

    private fun initDatabase() {
        Realm.init(this)
        val configuration = Realm.getDefaultConfiguration()
        //もしバックアップがない場合にはバックアップを作る
        if (configuration != null) {
            // The backup name uses the previous schema version: if latestSchemaVersion were 5, the
            // file would be backup4.realm in the Realm directory.
            val realmFile = configuration.realmDirectory?.path?.let {
                "${it}/backup${RealmMigrator.latestSchemaVersion - 1}.realm"
            }?.let {
                File(it)
            }

            if (realmFile != null) {
                // The copy is made only when a database exists and no backup does, so an earlier
                // backup is never overwritten. If the copy throws an IOException, the partial
                // backup file is deleted.
                if (File(configuration.path).exists() && !realmFile.exists()) {
                    try {
                        copyRealmFile(configuration.path, realmFile)
                    } catch (e: IOException) {
                        realmFile.delete()
                        e.printStackTrace()
                    }
                }
            }
            realmFile?.let {realmFile ->

                try {
                    // The default configuration is replaced with one that carries the latest
                    // schema version and the migrator.
                    Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                            .schemaVersion(RealmMigrator.latestSchemaVersion)
                            .migration(RealmMigrator())
                            .build())
                    // Opening and closing an instance right away makes the migration run here, so
                    // a failure is caught below instead of at the first real use.
                    Realm.getDefaultInstance().close()
                    // On an exception this flag stays false, and continueWithDefaultRealmDatabase
                    // is the companion's other way to set it.
                    isRealmReady = true
                    Log.d(RecnShare::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} Migration Complete. ${realmFile.name} exist? ${realmFile.exists()}")
                    // True whenever a backup file exists after migration, including a backup kept
                    // from an earlier launch.
                    hasPendingBackupUserData = realmFile.exists()
                } catch (e: Exception) {
                    Log.d(RecnShare::class.java.simpleName, "${object {}.javaClass.enclosingMethod?.name} ${realmFile.name} exist? ${realmFile.exists()}")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks; read or write IOExceptions reach the caller, while errors on
     * close are ignored.
     */
    private fun copyRealmFile(realmFilePath: String, outFile: File) {
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = FileInputStream(realmFilePath)
            outputStream = FileOutputStream(outFile)
            val buff = ByteArray(1024)
            var len: Int
            while (true) {
                len = inputStream.read(buff)
                // read returns -1 at end of stream, which ends the loop.
                if (len <= -1) {
                    break
                }
                outputStream.write(buff, 0, len)
            }
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }

            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
        }

    }

    @Throws(IOException::class)
    fun copyFileFromAssets(context: Context, assetPath: String, outFile: File) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = context.assets.open(assetPath)
            outputStream = FileOutputStream(outFile)

            val buff = ByteArray(1024)
            var len: Int
            while (true) {
                len = inputStream.read(buff)
                if (len <= -1) {
                    break
                }
                outputStream.write(buff, 0, len)
            }
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }

            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
        }
    }

    companion object {
        var firstCreate: Boolean = true

        private var instance: RecnShare? = null

        /**
         * Objects added here stay strongly referenced for the life of the process; nothing in this
         * class removes them.
         */
        private val referenceList: MutableList<Any> = ArrayList()

        private var analyzeAudio: AnalyzeAudio_Wrapper? = null

        var isRealmReady = false
            private set

        fun applicationContext(): Context {
            // Throws NullPointerException if called before onCreate has stored the instance.
            return instance!!.applicationContext
        }

        var isForeground = false
            private set

        var isMemoryWarningDialogFlag = false
        var isUnConnectedDialogFrag = false

        var isLogoAnimating = true

        fun addReferenceList(reference: Any) {
            referenceList.add(reference)
        }

        val broadcastManager: LocalBroadcastManager
            get() {
                // Looked up again on every access instead of being cached.
                return LocalBroadcastManager.getInstance(applicationContext())
            }

        val isInitialLaunch: Boolean
            get() {
                // An absent key reads as 0, so a launch counts as initial until
                // setInitialLaunchState stores a non-zero value.
                return PreferenceManager.getDefaultSharedPreferences(applicationContext()).getInt("InitState", 0) == 0
            }

        var hasPendingBackupUserData = false
            private set

        fun setInitialLaunchState(state: Int) {
            // apply() writes asynchronously, but the in-memory preferences are updated at once, so
            // isInitialLaunch sees the new value straight away.
            PreferenceManager.getDefaultSharedPreferences(applicationContext()).edit().putInt("InitState", state).apply()
        }

        fun continueWithDefaultRealmDatabase() {
            // This configuration has no schema version or migration; when the stored schema
            // differs, Realm deletes the database file, while the backup copy made in initDatabase
            // is left in place.
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
            isRealmReady = true
        }
        fun onBackPressed() {
            // Does the same as a process ON_STOP: USB is deinitialized and the background
            // broadcast is posted. Nothing happens if onCreate has not run yet.
            instance?.onAppStop()
        }
    }

}
