/*
 * Keeps a registry that maps each observer to a BR holding its callbacks by name, and sends
 * intents through RecnShare's broadcast manager. An observer is registered either under an object
 * the caller supplies or under a fresh token object that is returned to the caller. That token
 * must later be passed to removeObserver. The map is weak-keyed, and every read or write of it is
 * synchronized on the map itself.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import jp.co.dalratix.emi.rec_n_share.RecnShare
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.Semaphore

class NotificationCenter  {
    /**
     * Keys are held weakly, so a caller must keep a strong reference to the token returned by the
     * block-based addObserver, or its entry can disappear.
     */
    private val observerAndBRs: WeakHashMap<Any, BR>

    init {
        // RecnShareの参照リストに登録する
        RecnShare.addReferenceList(this)
        observerAndBRs = WeakHashMap()
    }

    fun post(intent: Intent) {
        RecnShare.broadcastManager.sendBroadcastSync(intent)
    }

    fun addObserver(observer: Any, selector:(Bundle)->Unit, name:String, anObject:Any?){

        synchronized(observerAndBRs){
            // An observer that is already registered gets the selector added to its existing BR;
            // otherwise a new BR is created with a weak reference to the observer.
            if(observerAndBRs.containsKey(observer)){
                observerAndBRs.get(observer)?.addSelector(selector,name)
            } else {
                val br =  BR(WeakReference(observer))
                br.addSelector(selector,name)
                observerAndBRs.put(observer,br)
            }
        }
    }

    fun addObserver(name:String,obj: Any?, queue:Handler? = null,block:(Bundle)->Unit):Any {
        // A fresh object serves as the key and is returned, because the caller needs it to
        // unregister.
        val observer = Any()
        val br =  BR()

        br.addSelector({
            if(queue == null){
                block(it)
            } else {
                // If the calling thread is already the handler's looper thread, the block runs
                // directly, since posting and then waiting would block that thread forever.
                if(queue.looper.isCurrentThread){
                    block(it)
                } else {
                    // With zero permits, acquire blocks the posting thread until the block has run
                    // on the handler's thread, so delivery still completes before the callback
                    // returns.
                    val semaphore = Semaphore(0)
                    queue.post {
                        block(it)
                        semaphore.release()
                    }
                    semaphore.acquire()
                }
            }
        } ,name)

        synchronized(observerAndBRs){
            observerAndBRs.put(observer,br)
        }
        return observer
    }

    fun removeObserver(observer: Any){
        synchronized(observerAndBRs){
            observerAndBRs.remove(observer)?.clearSelector()
        }
    }

    fun removeObserver(observer: Any, name: String, anObject:Any?) {
        synchronized(observerAndBRs){
            if(!observerAndBRs.containsKey(observer)) {
                return
            }
            // The containsKey check and this get run under the same lock, and the caller holds
            // observer strongly, so the entry is still present.
            val br = observerAndBRs.get(observer)!!
            br.removeSelector(name)
            // The entry is dropped once its last selector is removed.
            if(br.isEmptySelector){
                observerAndBRs.remove(observer)
            }
        }
    }

    companion object {
        /**
         * The shared instance is created when the companion is first loaded, and its init
         * registers it with RecnShare.
         */
        private val default_ = NotificationCenter()
        val default : NotificationCenter
            get() = default_
    }
}
