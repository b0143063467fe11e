/*
 * Shows the opening walkthrough pager in portrait and polls page-lifetime flags about ten times a
 * second to light one of three dot indicators. The poll bounces between a background HandlerThread
 * and the main thread. The background thread only supplies the 100 ms delay, and the main thread
 * reads flag and changes the views. The page fragments set their fragmentCreate entries as their
 * views are created and destroyed. The start button records launch state 1, unlocks the
 * orientation and closes the screen.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.ViewPager

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

class OpeningAnimation : BaseActivity() {
    /** アニメーションハンドラ */
    var mAnimationHandler: Handler? = null
    /** アニメーション用スレッド */
    var mAnimationThread: Runnable? = null

    var viewPager: ViewPager? = null         // ViewPager

    /**
     * Process-wide and never reset here, so values left by an earlier instance carry over. The
     * initial (true, true, false) selects the first dot.
     */
    object flag {
        var startFlag = false
        var fragmentCreate1 = true
        var fragmentCreate2 = true
        var fragmentCreate3 = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val orientation = this.resources.configuration.orientation
        // In landscape only portrait is requested; no layout, adapter or poll is set up in this
        // pass.
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE){
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            this.setContentView(R.layout.animation_activity)

            // ViewPagerにアダプタを設定する
            viewPager = findViewById(R.id.pager) as ViewPager?

            val adapter = MyFragmentStatePagerAdapter(this.supportFragmentManager)

            viewPager!!.setAdapter(adapter)

            RecnShare.setInitialLaunchState(0)

           val startButton = findViewById<ImageButton>(R.id.startButton)
            startButton.setOnClickListener {
                RecnShare.setInitialLaunchState(1)

                // 画面回転
                this@OpeningAnimation.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                // 元画面終了
                finish()
            }

            // スレッドを起動する
            val waveformHandlerThread = HandlerThread("WaveformThread")
            waveformHandlerThread.start()
            mAnimationHandler = Handler(waveformHandlerThread.looper)

            // A Handler built with no arguments binds to the calling thread's looper, the main
            // thread here, so all view changes run on the UI thread.
            val mainHandler = Handler()

            mAnimationThread = Runnable {
                mainHandler.post {
                    // フラグで処理の切り替えをおこなう
                    if (!flag.startFlag) {
                        // Dot choice by (fragmentCreate1, 2, 3): (true, true, false) lights dot 1,
                        // (true, true, true) lights dot 2 and (false, true, true) lights dot 3.
                        // Any other combination leaves the dots as they were.
                        if (flag.fragmentCreate1 && flag.fragmentCreate2 && !flag.fragmentCreate3) {
                            val imageView = findViewById<ImageView>(R.id.point1)
                            imageView.setImageResource(R.drawable.ic_white_mark)

                            val imageView2 = findViewById<ImageView>(R.id.point2)
                            imageView2.setImageResource(R.drawable.ic_gray_mark)

                            val imageView3 = findViewById<ImageView>(R.id.point3)
                            imageView3.setImageResource(R.drawable.ic_gray_mark)

                        }
                        else if (flag.fragmentCreate1 && flag.fragmentCreate2 && flag.fragmentCreate3) {
                            val imageView = findViewById<ImageView>(R.id.point1)
                            imageView.setImageResource(R.drawable.ic_gray_mark)

                            val imageView2 = findViewById<ImageView>(R.id.point2)
                            imageView2.setImageResource(R.drawable.ic_white_mark)

                            val imageView3 = findViewById<ImageView>(R.id.point3)
                            imageView3.setImageResource(R.drawable.ic_gray_mark)
                        }
                        else if (!flag.fragmentCreate1 && flag.fragmentCreate2 && flag.fragmentCreate3) {
                            val imageView = findViewById<ImageView>(R.id.point1)
                            imageView.setImageResource(R.drawable.ic_gray_mark)

                            val imageView2 = findViewById<ImageView>(R.id.point2)
                            imageView2.setImageResource(R.drawable.ic_gray_mark)

                            val imageView3 = findViewById<ImageView>(R.id.point3)
                            imageView3.setImageResource(R.drawable.ic_white_mark)
                        }
                        // Re-arms the loop on the background thread, whose next run only posts
                        // back here, giving one check per 100 ms.
                        mAnimationHandler!!.postDelayed(mAnimationThread, 100)
                    } else {
                        val buttonLayout = findViewById<Group>(R.id.button_layout)
                        buttonLayout.visibility = View.VISIBLE

                        val pointLayout = findViewById<Group>(R.id.point_layout)
                        pointLayout.visibility = View.GONE

                        // Dropping the reference ends the loop, since nothing reposts it after
                        // this branch.
                        mAnimationThread = null
                    }
                }
            }
            // Runs directly on the main thread, so the first check happens on the main handler's
            // next pass.
            mAnimationThread!!.run()
        }
    }

    /**
     * Empty override: the back key does nothing, and this screen finishes itself only from the
     * start button handler.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        flag.startFlag = false
    }

    override fun onDestroy() {
        // Pending delayed runs are cleared before the looper quits, so no further run starts from
        // the background thread.
        mAnimationHandler?.removeCallbacksAndMessages(null)
        mAnimationHandler?.looper?.quit()
        super.onDestroy()
    }
}
