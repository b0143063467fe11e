/*
 * Background timer that calls its listener with itself every 300 ms until StopRunning clears the
 * flag; the flag is checked again after each sleep, so no call follows a stop.
 */
package jp.co.dalratix.emi.rec_n_share.MidiDriver

open class RepeatRequest (): Thread() {
    private var mRepeatListener : RepeatRequestEventListener? = null
    private val mMyInstance : RepeatRequest = this
    @Volatile private var mRunning = true
    public val kInterval : Int = 300

    public fun Start(){
        // run executes on this new wrapper thread, not on the RepeatRequest thread object itself.
        val t = Thread(this)
        t.start()
    }

    override fun run() {
        while (mRunning){
            try {
                sleep(kInterval.toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Read once into a local so a concurrent RemoveListener cannot null it between the
            // check and the call.
            val repeatListener = mRepeatListener
            if (repeatListener != null && mRunning) {
                repeatListener.noticeNeedsRepeatRequest(mMyInstance)
            }
        }
    }

    //呼び出し元で呼ぶ
    fun StopRunning() {
        mRunning = false
    }

    public fun SetListener(inListener: RepeatRequestEventListener) {
        mRepeatListener = inListener
    }

    public fun RemoveListener() {
        mRepeatListener = null
    }
}
