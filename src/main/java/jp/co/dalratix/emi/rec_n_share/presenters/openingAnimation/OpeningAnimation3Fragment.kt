/*
 * Plays the last opening-animation page once the shared pager state reports at least six items:
 * step3_icon slides in, the title follows 500 ms later, and at 2000 ms
 * OpeningAnimation.flag.startFlag is set. A background AsyncTask only waits for that count, and
 * onPostExecute starts the icon slide. It also sets up two Timers, mTitleTimer for the title step
 * and mTimer for startFlag, which post their work through mHandler. onResume either runs this
 * sequence or, when animation3 is already true, shows the finished images and the activity's
 * button_layout group. onDestroy always stops the title step but stops the startFlag step only if
 * the title never played.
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
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import java.util.Timer
import java.util.TimerTask
import jp.co.dalratix.emi.rec_n_share.R

class OpeningAnimation3Fragment : Fragment() {
    private val LogTag = javaClass.simpleName
    private var mAnimationAsyncTask: Animation3AsyncTask? = null
    /**
     * Fires once at 2000 ms to set startFlag; the title step cancels it if the title view is
     * missing.
     */
    var mTimer: Timer? = null
    /**
     * Fires once at 500 ms for the title slide.
     */
    private var mTitleTimer: Timer? = null
    /**
     * Created with the fragment, so it posts to that thread's Looper; both Timer tasks use it to
     * reach the UI thread.
     */
    val mHandler = Handler()


    companion object {
        fun newInstance(): OpeningAnimation3Fragment {
            return OpeningAnimation3Fragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.opening_animation_last, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        OpeningAnimation.flag.fragmentCreate3 = true


    }



    override fun onResume() {
        super.onResume()

        // The no-animation branch also shows the activity-level button_layout group, which the
        // animated path does not set here.
        if (MyFragmentStatePagerAdapter.item.animation3 == false){
            mAnimationAsyncTask = Animation3AsyncTask()
            mAnimationAsyncTask!!.execute()

        } else {
            requireView().findViewById<ImageView>(R.id.step3_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.step3_iphon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.step3_title).visibility = View.VISIBLE
            try {
                // Throws if the fragment has no activity, and group is null if the id is absent;
                // either case is caught and logged.
                val group = activity!!.findViewById<Group>(R.id.button_layout)
                group.visibility = View.VISIBLE
            }catch (e: Exception){
                Log.d(LogTag, e.toString())
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        OpeningAnimation.flag.fragmentCreate3 = false
        // Always dropped, so no title slide starts after destroy.
        mTitleTimer?.cancel()
        mTitleTimer = null
        // Once the title has played, the 2000 ms timer still sets startFlag.
        if (!MyFragmentStatePagerAdapter.item.animation3) {
            mTimer?.cancel()
            mTimer = null
            // Removes every pending post on this handler, including a queued title or startFlag
            // block.
            mHandler.removeCallbacksAndMessages(null)
        }

    }



    inner class Animation3AsyncTask : AsyncTask<Int, Int, Boolean>() {
        private val LogTag = javaClass.simpleName


        override fun onPreExecute() {

        }

        /**
         * Runs off the UI thread and loops until itemCount is 6 or more.
         */
        override fun doInBackground(vararg values: Int?): Boolean {
            Log.d(LogTag, "doInBackground end")
            while (true) {
                if (MyFragmentStatePagerAdapter.item.itemCount >= 6) {
                    break
                }
            }
            return true
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.d(LogTag, "onPostExecute $result")
            // animation
            val ani_5 = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
            )
            // アニメーションの再生スピード
            ani_5.duration = 500
            // 繰り返し回数
            ani_5.repeatCount = 0
            // アニメーション終了後にViewのステータスを保持
            ani_5.fillAfter = true
            ani_5.repeatMode = Animation.REVERSE
            // Viewを取得
            if (requireView().findViewById<ImageView>(R.id.step3_icon) != null ) {
                requireView().findViewById<ImageView>(R.id.step3_icon).startAnimation(ani_5)
                requireView().findViewById<ImageView>(R.id.step3_icon).visibility = View.VISIBLE


                // 500 ms matches the icon slide, so the title starts as the icon settles.
                mTitleTimer = Timer()
                mTitleTimer!!.schedule(object : TimerTask() {
                            override fun run() {

                                mHandler.post {

                            val ani_6 = TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.5f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f
                            )
                            // アニメーションの再生スピード
                            ani_6.duration = 500
                            // 繰り返し回数
                            ani_6.repeatCount = 0
                            // アニメーション終了後にViewのステータスを保持
                            ani_6.fillAfter = true
                            ani_6.repeatMode = Animation.REVERSE
                            // Viewを取得
                                    if (view?.findViewById<ImageView>(R.id.step3_title) != null) {
                                        requireView().findViewById<ImageView>(R.id.step3_title)
                                            .startAnimation(ani_6)
                                        requireView().findViewById<ImageView>(R.id.step3_title).visibility =
                                            View.VISIBLE
                                        // These flags are set only when the title actually starts,
                                        // which is what lets onDestroy leave mTimer running.
                                        MyFragmentStatePagerAdapter.item.animation3 = true
                                        MyFragmentStatePagerAdapter.item.secondPosition = true

                                    } else{
                                        // Without the title the page is not marked played, so
                                        // startFlag is withheld too.
                                        mTimer?.cancel()
                                        mTimer = null
                                    }


                        }
                    }
                },500)

                // The 500 ms timer is held in mTitleTimer; both timers are cancelled at destroy.
                mTimer = Timer()
                // Measured from onPostExecute: the title starts at 500 ms and ends at 1000 ms, so
                // startFlag comes 1000 ms after that.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.post {
                            // Set on the UI thread through mHandler, not on the Timer thread.
                            OpeningAnimation.flag.startFlag = true
                        }

                    }
                },2000)

            }

        }



    }

}
