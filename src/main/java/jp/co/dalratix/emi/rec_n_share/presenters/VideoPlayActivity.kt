/*
 * Plays a recorded video. After the permission check it keeps the screen on and waits for
 * RecordPlayViewModel to report ready, then hides the progress layout and puts VideoPlayFragment
 * into SubLayout. Koin builds the view model with saved state, passing it the MODEL_KEY extra and
 * true.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.Event
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordPlayViewModel
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf

// 動画再生画面
class VideoPlayActivity : BaseActivity() {
    private val viewModel: RecordPlayViewModel by stateViewModel {
        parametersOf(intent.getStringExtra("MODEL_KEY"), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before any layout is set when permissions are not valid. The lazy view model is
        // never read on that path, so it is not created.
        if (!hasValidPermissions()) return
        setContentView(R.layout.activity_sub)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 準備できているか
        viewModel.isReady.observe(this, object : Observer<Event<Boolean>> {
            override fun onChanged(t: Event<Boolean>) {
                if(t.peekContent()) {
                    val vLayout = findViewById<FrameLayout>(R.id.progress_layout)
                    vLayout.setVisibility(View.GONE)
                    val fm = supportFragmentManager
                    val tr = fm.beginTransaction()
                    tr.replace(R.id.SubLayout, VideoPlayFragment.newInstance())
                    tr.commit()
                }
            }
        })

    }
}
