/*
 * A service that cannot be bound and handles the user removing the app's task. onTaskRemoved stops
 * music playback and recording, tells the driver the app is stopping, and then stops the service
 * itself.
 */
package jp.co.dalratix.emi.rec_n_share

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec

class ClosingService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        Log.d(javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "")
        // Returning null means no client can bind to this service.
        return null
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Log.d(javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "")
        MusicPlayAndRec.stop()
        RecnShare.Driver.onStop(RecnShare.applicationContext())
        stopSelf()
    }
}
