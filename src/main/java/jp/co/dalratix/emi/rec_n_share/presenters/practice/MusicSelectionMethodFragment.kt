/*
 * Offers the ways of picking a backing track, and each tap first calls
 * BaseActivity.setLockTouchUILong(). The library and recent entries swap another fragment into
 * R.id.SubLayout on the back stack. The no-music entry stores a no-backing-song import and ends
 * the activity with RESULT_OK. SongSelectRootPosition records the path taken: 1 for the library, 2
 * for recent and 0 for none, and onResume sets it back to 0.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSongTitle
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.MediaLibrarySelectFragment
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.RecentSongFragment
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition

class MusicSelectionMethodFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_songfolder_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Finishing without setResult leaves the activity's default result of RESULT_CANCELED, so
        // the caller sees this as a cancel.
        requireView().findViewById<Button>(R.id.cb_songs_select).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            activity!!.finish()
        }

        // addToBackStack lets Back return here, and onResume then resets the position to 0.
        requireView().findViewById<LinearLayout>(R.id.music_library_layout).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            SongSelectRootPosition.setSelectSongPosition(1)
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.SubLayout, MediaLibrarySelectFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }

        requireView().findViewById<LinearLayout>(R.id.recent_playing_layout).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            SongSelectRootPosition.setSelectSongPosition(2)
            val fragment = RecentSongFragment.newInstance()
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.SubLayout, fragment)
                .addToBackStack(null)
                .commit()
        }

        // The selection goes into ModelManager before finishing, because the returned Intent
        // carries no extras; a caller handling RESULT_OK must read it from there.
        requireView().findViewById<LinearLayout>(R.id.no_music_layout).setOnClickListener {
            BaseActivity.setLockTouchUILong()
            SongSelectRootPosition.setSelectSongPosition(0)
            val intent = Intent()
            ModelManager.setImportData(kNoBackingSong, kNoBackingSongTitle, "")
            // Only this path logs a SelectMusic event from this screen, with type "no_music".
            FirebaseAnalyticsWrapper.Event.SelectMusic.sendEvent(mapOf("type" to "no_music"))
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

    /**
     * This runs on each return to the front, such as Back from a sub-list, so an earlier 1 or 2
     * does not persist while this menu shows.
     */
    override fun onResume() {
        super.onResume()

        SongSelectRootPosition.setSelectSongPosition(0)
    }

    companion object {
        fun newInstance(): MusicSelectionMethodFragment = MusicSelectionMethodFragment()
    }
}
