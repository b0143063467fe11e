/*
 * Plays the second opening-animation page once the shared pager state reports at least three
 * items: the step2_iphone image slides in first, the step2_phone and step2_mic images follow 500
 * ms later, and the title follows at 1000 ms. A background AsyncTask only waits for that item
 * count. Its onPostExecute starts the first slide and schedules the two later steps on one Timer,
 * and each Timer task posts its view work back through mHandler. onResume checks
 * MyFragmentStatePagerAdapter.item.animation2 and either runs this sequence or shows the finished
 * layout at once, while OpeningAnimation.flag.fragmentCreate2 reports whether this fragment's view
 * is alive.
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

class OpeningAnimation2Fragment : Fragment() {

    /**
     * Set on each onResume that starts the sequence; only the latest task is kept.
     */
    private var mAnimationAsyncTask: Animation2AsyncTask? = null
    /**
     * Assigned in onPostExecute; onDestroy cancels it so steps that have not fired yet are
     * dropped.
     */
    private var mTimer: Timer? = null
    /**
     * Built when the fragment is constructed, so it posts to that thread's Looper; Timer tasks go
     * through it because views may only be touched on the UI thread, not on the Timer's own
     * thread.
     */
    val mHandler = Handler()



    companion object {
        fun newInstance(): OpeningAnimation2Fragment {
            return OpeningAnimation2Fragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.opening_animation_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set true here and false in onDestroy, so the shared flag follows this fragment's
        // lifetime.
        OpeningAnimation.flag.fragmentCreate2 = true

    }


    override fun onResume() {
        super.onResume()

        if (MyFragmentStatePagerAdapter.item.animation2 == false){
            mAnimationAsyncTask = Animation2AsyncTask()
            mAnimationAsyncTask!!.execute()

        }else {
            // Already played: all four images are made visible with no animation, matching the
            // state the sequence ends in.
            requireView().findViewById<ImageView>(R.id.step2_title).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.step2_iphone).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.step2_phone).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.step2_mic).visibility = View.VISIBLE
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops tasks not yet run; a block already posted to mHandler still runs, and
        // its try/catch absorbs the exception requireView throws once the view is gone.
        mTimer?.cancel()
        OpeningAnimation.flag.fragmentCreate2 = false

    }

    inner class Animation2AsyncTask : AsyncTask<Int, Int, Boolean>() {
        private val LogTag = javaClass.simpleName


        override fun onPreExecute() {

        }

        /**
         * Runs off the UI thread and loops until itemCount is 3 or more, then returns true to
         * trigger onPostExecute.
         */
        override fun doInBackground(vararg values: Int?): Boolean {
            Log.d(LogTag, "doInBackground end")
            while (true) {
                if (MyFragmentStatePagerAdapter.item.itemCount >= 3) {
                    break
                }
            }
            return true
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        /**
         * Runs on the UI thread after doInBackground returns, so it can start animations directly.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.d(LogTag, "onPostExecute $result")

            // animation
            val ani_2 = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
            )
            // アニメーションの再生スピード
            ani_2.duration = 500



            // 繰り返し回数
            ani_2.repeatCount = 0
            // アニメーション終了後にViewのステータスを保持
            ani_2.fillAfter = true
            // REVERSE only matters when an animation repeats; with repeatCount 0 each slide plays
            // once, and fillAfter holds the end position.
            ani_2.repeatMode = Animation.REVERSE
            // Start X is half the parent width: with a 1080 px parent the image starts 540 px
            // right of its place and reaches it after 500 ms.
            val iv2 = requireView().findViewById<ImageView>(R.id.step2_iphone)
            if (iv2 != null) {
                iv2.startAnimation(ani_2)
                // The images become visible only through these steps, so the no-animation branch
                // in onResume has to set the same four views.
                iv2.visibility = View.VISIBLE



                // mTimer holds the one timer for both delayed steps; the title step cancels it
                // after it runs.
                val timer = Timer()
                mTimer = timer
                // First delayed step at 500 ms, when the previous slide has just finished.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {

                        mHandler.post {
                            try {
                                // From 1.0 of the parent width, so the image starts a full parent
                                // width to the right, off the right edge, before sliding in.
                                val ani_3 = TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 1.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f
                                )
                                // アニメーションの再生スピード
                                ani_3.duration = 500
                                // 繰り返し回数
                                ani_3.repeatCount = 0
                                // アニメーション終了後にViewのステータスを保持
                                ani_3.fillAfter = true
                                ani_3.repeatMode = Animation.REVERSE

                                // Viewを取得
                                val iv3 = requireView().findViewById<ImageView>(R.id.step2_phone)
                                iv3.startAnimation(ani_3)

                                // The mic image appears at once, with no slide, in the same step
                                // as the phone image.
                                requireView().findViewById<ImageView>(R.id.step2_phone).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.step2_mic).visibility = View.VISIBLE
                            }catch (e:Exception) {
                            }
                        }
                    }
                }, 500)

                // Second step at 1000 ms from onPostExecute, 500 ms after the phone step.
                mTimer!!.schedule(
                    object : TimerTask() {
                        override fun run() {
                            mHandler.post {
                                try {
                                    val ani_4 = TranslateAnimation(
                                        Animation.RELATIVE_TO_PARENT, 0.5f,
                                        Animation.RELATIVE_TO_PARENT, 0.0f,
                                        Animation.RELATIVE_TO_PARENT, 0.0f,
                                        Animation.RELATIVE_TO_PARENT, 0.0f
                                    )
                                    // アニメーションの再生スピード
                                    ani_4.duration = 500
                                    // 繰り返し回数
                                    ani_4.repeatCount = 0
                                    // アニメーション終了後にViewのステータスを保持
                                    ani_4.fillAfter = true
                                    ani_4.repeatMode = Animation.REVERSE


                                    // Viewを取得
                                    val iv4 = requireView().findViewById(R.id.step2_title) as ImageView
                                    iv4.startAnimation(ani_4)

                                    requireView().findViewById<ImageView>(R.id.step2_title).visibility = View.VISIBLE
                                    // Set only if this block completes; the next onResume then
                                    // takes the no-animation branch.
                                    MyFragmentStatePagerAdapter.item.animation2 = true

                                }catch (e:Exception) {
                                }
                            }
                            // Runs on the Timer thread right after posting, possibly before the
                            // block runs; both tasks have fired by now, so this only ends the
                            // Timer thread.
                            timer.cancel()
                        }
                    }, 1000
                )

            }

        }

    }


}
