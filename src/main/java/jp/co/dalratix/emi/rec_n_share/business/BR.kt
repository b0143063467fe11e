/*
 * Routes broadcasts to callbacks kept per action name, registering this receiver with
 * RecnShare.broadcastManager the first time a name is added. removeSelector drops a name's
 * callbacks and unregisters everything once none remain, and onReceive runs the matching callbacks
 * with the intent's extras. When built with a weak observer, a background thread checks it every
 * second and clears everything once it is collected.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.lang.ref.WeakReference
import jp.co.dalratix.emi.rec_n_share.RecnShare

internal class BR(weakObserver: WeakReference<Any>?=null): BroadcastReceiver() {
    private val nameAndSelectors= mutableMapOf<String,MutableList<(data:Bundle)->Unit>>()
    private val hasRegisteredActions=mutableSetOf<String>()
    internal var handler:Handler?=null
    /**
     * Without a weak observer, no thread is created and handler stays null, so cleanup happens
     * only through removeSelector or clearSelector.
     */
    init {
        // Periodically unregister once the observer has been garbage collected
        weakObserver?.run {
            val dT=1000L
            val thread=HandlerThread("BR").apply { start() }

            handler= Handler(thread.looper)
            handler!!.postDelayed(object:Runnable{
                override fun run() {
                    // The runnable re-posts itself every 1000 ms while the referent is alive;
                    // quitting the looper in clearSelector ends the cycle.
                    if(weakObserver.get()!=null)handler!!.postDelayed(this,dT)
                    else{
                        clearSelector()
                        Log.d("BR", "定期チェックでunregisterされた。")
                    }
                }

            },dT)

        }
    }
    val isEmptySelector:Boolean
        get() = nameAndSelectors.isEmpty()

    fun addSelector(selector: (data:Bundle)->Unit,name:String){
        if(!hasRegisteredActions.contains(name)){
            RecnShare.broadcastManager.registerReceiver(this, IntentFilter(name))
        }
        if(nameAndSelectors.containsKey(name))synchronized(nameAndSelectors){ nameAndSelectors[name]!!.add(selector) }
        else synchronized(nameAndSelectors){ nameAndSelectors[name]= mutableListOf(selector) }
        // removeSelector leaves the name in this set, so adding that name again does not register
        // another filter until clearSelector empties the set.
        hasRegisteredActions.add(name)
    }

    fun removeSelector(name:String){
        synchronized(nameAndSelectors){ nameAndSelectors.remove(name) }
        if(isEmptySelector)clearSelector()
    }

    /**
     * Stops the polling thread first, then empties both collections and unregisters this receiver.
     */
    fun clearSelector(){
        handler?.run {
            removeCallbacksAndMessages(null)
            looper.quit()
        }
        synchronized(nameAndSelectors){ nameAndSelectors.clear() }
        hasRegisteredActions.clear()
        RecnShare.broadcastManager.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        onReceiveBody(context,intent)
    }

    private fun onReceiveBody(context: Context, intent: Intent){
        val action=intent.action
        // Missing extras become an empty Bundle, so callbacks always get a non-null argument.
        val extras=intent.extras?:Bundle()
        action?:let{ Log.d("fatal","action null.") ;return}
        // The lookup runs on a copy of the action's selector list, so entries added or removed by
        // callbacks do not disturb this dispatch.
        synchronized(nameAndSelectors){ nameAndSelectors[action]?.toList() }?.forEach { it.invoke(extras) }
    }

}
