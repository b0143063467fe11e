package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.view.WindowManager
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import jp.co.dalratix.emi.rec_n_share.R

/**
 * Runnable to update the play button and the screen-on flag based on play state.
 *
 * If playing, the drawn resource and flags will indicate it is playing.
 * If not playing, the draw resource and flags will indicate it is not playing.
 *
 * @property playing The flag with true representing that the model is in the playing state.
 * @property activity The activity holding the play button and the window whose flags are set or cleared.
 */
internal class PlayButtonStateRunnable(
    private val playing: Boolean,
    private val activity: FragmentActivity
) : Runnable {
    /**
     * This changes views and window flags, so it must run on the UI thread.
     */
    override fun run() {
        // While playing, the button shows stop and the screen is kept on; otherwise the play icon
        // returns and the screen may sleep.
        if (playing) {
            activity.findViewById<ImageButton>(R.id.tb_EditPlay).setImageResource(R.drawable.stop)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else if (!playing) {
            activity.findViewById<ImageButton>(R.id.tb_EditPlay).setImageResource(R.drawable.ic_play)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
