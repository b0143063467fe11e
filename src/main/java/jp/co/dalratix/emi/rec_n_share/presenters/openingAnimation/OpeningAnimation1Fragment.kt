/*
 * Plays a staged slide-in of three images on the first walkthrough page, once per adapter
 * lifetime. It also reports the page's view lifetime to the activity through
 * OpeningAnimation.flag. On resume it starts the task, whose background step does nothing, so the
 * main-thread onPostExecute begins the sequence. If the shared animation1 flag says the sequence
 * already ran, it only shows the images instead. A Timer schedules the later two steps, each
 * posting its view work through mHandler. onPause cancels the task, the timer and any posted
 * blocks.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import androidx.fragment.app.Fragment

import java.util.Timer
import java.util.TimerTask

import jp.co.dalratix.emi.rec_n_share.R

class OpeningAnimation1Fragment : Fragment() {
    /** アニメーション用非同期処理 */
    private var mAnimationAsyncTask: AnimationAsyncTask? = null
    /**
     * Created with the fragment, so it is bound to the constructing thread's looper. Timer threads
     * must post through it to touch views.
     */
    val mHandler = Handler()
    /** タイマー */
    private var mTimer: Timer? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.opening_animation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting true here and false in onDestroy feeds the first value of the triple that the
        // activity's poll uses to pick a dot.
        OpeningAnimation.flag.fragmentCreate1 = true
    }


     override fun onResume() {
        super.onResume()
        // If onPause cut the sequence short before its last step, animation1 is still false, and
        // the sequence restarts from the beginning on the next resume.
        if (!MyFragmentStatePagerAdapter.item.animation1) {
            mAnimationAsyncTask = AnimationAsyncTask()
            mAnimationAsyncTask?.execute()
        }
        else {
            val title = requireView().findViewById<ImageView>(R.id.step1_title)
            title.visibility = View.VISIBLE
            val icon = requireView().findViewById<ImageView>(R.id.step1_icon)
            icon.visibility = View.VISIBLE
            val iphone = requireView().findViewById<ImageView>(R.id.step1_iphone)
            iphone.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // cancel(false) does not interrupt the background step. If onPostExecute has not run yet,
        // AsyncTask calls onCancelled instead.
        mAnimationAsyncTask?.cancel(false)
        // Timer.cancel discards steps not yet fired, and clearing mHandler drops blocks already
        // posted but not yet run.
        mTimer?.cancel()
        mTimer = null
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        OpeningAnimation.flag.fragmentCreate1 = false
    }

    companion object {
        fun newInstance(): OpeningAnimation1Fragment {
            return OpeningAnimation1Fragment()
        }
    }

    inner class AnimationAsyncTask : AsyncTask<Int, Int, Boolean>() {
        private val LogTag: String = this.javaClass.simpleName

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: Int?): Boolean {
            Log.d(LogTag, "doInBackground end")
            return true
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.d(LogTag, "onPostExecute $result")
            // Slides the phone image in from the left: with a 1080 px wide parent it starts at
            // -1080 px and reaches its laid-out position after 500 ms.
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                -1.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f
            )
            animation.duration = 500
            animation.repeatCount = 0
            // fillAfter keeps the end position; with repeatCount 0 the REVERSE mode never applies.
            animation.fillAfter = true
            animation.repeatMode = Animation.REVERSE
            val view = requireView().findViewById<ImageView>(R.id.step1_iphone)
            // If the image is missing, nothing is scheduled and animation1 stays false.
            if (view != null) {
                view.startAnimation(animation)
                view.visibility = View.VISIBLE
                mTimer?.cancel()
                mTimer = Timer()
                // Timeline: phone at 0 ms, icon at 500 ms and title at 1000 ms, each moving for
                // 500 ms, so all are in place about 1500 ms after onPostExecute.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.post {
                            // Starts half a parent width to the right, e.g. +540 px for a 1080 px
                            // parent, and slides to 0.
                            val animation = TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,
                                0.5f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f
                            )
                            animation.duration = 500
                            animation.repeatCount = 0
                            animation.fillAfter = true
                            animation.repeatMode = Animation.REVERSE
                            val icon =
                                (this@OpeningAnimation1Fragment.view ?: return@post).findViewById<ImageView>(R.id.step1_icon)
                            icon!!.startAnimation(animation)
                            icon.visibility = View.VISIBLE
                        }
                    }
                }, 500)
                // The same Timer runs this task too, and is cancelled once the last step runs.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.post {
                            val animation = TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,
                                0.5f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f,
                                Animation.RELATIVE_TO_PARENT,
                                0.0f
                            )
                            animation.duration = 500
                            animation.repeatCount = 0
                            animation.fillAfter = true
                            animation.repeatMode = Animation.REVERSE
                            val title =
                                (this@OpeningAnimation1Fragment.view ?: return@post).findViewById<ImageView>(R.id.step1_title)
                            title!!.startAnimation(animation)
                            title.visibility = View.VISIBLE
                            // Set only when the last step actually runs, so the played state lasts
                            // until the next adapter's init clears it.
                            MyFragmentStatePagerAdapter.item.animation1 = true
                            mTimer?.cancel()
                            mTimer = null
                        }
                    }
                }, 1000)
            }
        }
    }
}
