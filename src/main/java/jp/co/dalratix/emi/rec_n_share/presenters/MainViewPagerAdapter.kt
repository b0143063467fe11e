/*
 * Supplies the three main pages: page 0 is chosen by isPracticeMode, followed by the recorded list
 * and the settings. It also tells the pager which existing fragments keep their slot when the data
 * set changes.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import eu.inloop.pager.UpdatableFragmentPagerAdapter

import jp.co.dalratix.emi.rec_n_share.presenters.Setting.SettingFragment
import jp.co.dalratix.emi.rec_n_share.presenters.practice.PracticeFragment
import jp.co.dalratix.emi.rec_n_share.presenters.practice.RecordingFragment
import jp.co.dalratix.emi.rec_n_share.presenters.recorded.RecordedFragment

class MainViewPagerAdapter(fm: FragmentManager, var isPracticeMode: Boolean): UpdatableFragmentPagerAdapter(fm) {

    private val itemsCount = 3

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Any position outside 0..2 also yields a RecordingFragment.
            0 -> if (isPracticeMode) PracticeFragment.newInstance() else RecordingFragment.newInstance()
            1 -> RecordedFragment.newInstance()
            2 -> SettingFragment.newInstance()
            else -> RecordingFragment.newInstance()
        }
    }


    override fun getCount(): Int {
        return itemsCount
    }

    // region UpdatableFragmentPagerAdapter
    override fun getItemPosition(obj: Any): Int {
        // Recorded and settings fragments keep pages 1 and 2. Everything else, including the
        // page-0 fragment, returns POSITION_NONE, so notifyDataSetChanged replaces it with a fresh
        // fragment from getItem that matches the current isPracticeMode.
        return if (obj is RecordedFragment) {
            1
        } else if (obj is SettingFragment) {
            2
        } else {
            POSITION_NONE
        }
    }
    // endregion

}
