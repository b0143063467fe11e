/*
 * Hosts the three-page main ViewPager and keeps it in step with the bottom TabLayout and the
 * activity-scoped MainViewModel. onCreateView fetches the view model and registers foreground and
 * background handlers with NotificationCenter, which onDestroyView removes again. onViewCreated
 * then wires the pager, the tabs and the practice-mode observer, so the view model must already be
 * set by then. Tab taps set the pager page, pager scrolls move the tab indicator and record the
 * position in the view model, and a change of practice mode rebuilds page 0 and relabels its tab.
 * The two nested handler classes start, suspend or stop audio when the app changes state.
 */
package jp.co.dalratix.emi.rec_n_share.presenters

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.MidiDriver.MIDISysExIO
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.business.NotificationCenter
import jp.co.dalratix.emi.rec_n_share.business.WeakSelfIn
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.CommonBroadcastActionDefine
import jp.co.dalratix.emi.rec_n_share.presenters.viewmodel.MainViewModel

class MainFragment : Fragment() {

    /**
     * Obtained from the activity rather than from this fragment, so the same instance is returned
     * to anything else that asks that activity; it is assigned in onCreateView and read by
     * configureUI and by the background handler.
     */
    private lateinit var viewModel: MainViewModel

    //====================================================================================================

    companion object {
        fun newInstance() = MainFragment()
    }

    //====================================================================================================
    // region　Override functions

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        //---------------------------------------------------------
        /** MainViewModelを取得する */
        val viewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
        this.viewModel = viewModel
        //---------------------------------------------------------
        // アプリがフォアグランドになった事検知し遷移した場合

        NotificationCenter.default.addObserver(
            observer = this,
            name = CommonBroadcastActionDefine.BROADCAST_ACTION_UI_APPLICATION_WILL_ENTER_FOREGROUND,
            selector = OnWillEnterForeground(this).block, anObject = null
        )
        //---------------------------------------------------------
        // アプリがバックグランドになった事検知し遷移した場合
        NotificationCenter.default.addObserver(
            observer = this,
            name = CommonBroadcastActionDefine.BROADCAST_ACTION_UI_APPLICATION_DID_ENTER_BACKGROUND,
            selector = OnDidEnterBackground(this).block, anObject = null
        )

        //---------------------------------------------------------
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Drops every observer this fragment added in onCreateView, so the handlers stop firing once
     * the view is gone and a recreated view does not register them a second time.
     */
    override fun onDestroyView() {
        //---------------------------------------------------------
        // この画面で登録したすべてのbroadcastレシーバーを解除する。
        NotificationCenter.default.removeObserver(observer = this)
        super.onDestroyView()
    }

    //====================================================================================================
    // region viewcontrollerLifeCycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so viewModel is already assigned and requireView returns the
        // inflated layout.
        configureUI()
    }

    // endregion
    private fun configureUI() {

        /** メインの画面（Fragment）のレイアウトを初期化する */
        val adapter = MainViewPagerAdapter(childFragmentManager, true)
        // The adapter starts in practice mode, so page 0 is a PracticeFragment until
        // isPracticeMode delivers a value and the observer below updates it.
        this.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).adapter = adapter

        //======================================================================
        // 下部のボトムナビゲーションと表示ページとを連動させる。
        this.requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting the current tab goes through the same path as selecting it; a null
                // tab falls back to page 0.
                BaseActivity.setLockTouchUILong()
                this@MainFragment.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).currentItem = (tab?.position) ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                BaseActivity.setLockTouchUILong()
                this@MainFragment.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).currentItem = (tab?.position) ?: 0
            }
        })

        //======================================================================
        // 表示ページとボトムナビゲーションと表示ページとを連動させる。
        this.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Called on every scroll frame, so the tab indicator follows the drag and the view
                // model records the left-hand page index, e.g. 0 while dragging between pages 0
                // and 1, before onPageSelected reports the settled page.
                this@MainFragment.requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar).setScrollPosition(position, positionOffset, true)
                //---------------------------------------------------
                this@MainFragment.viewModel.selectTabPosition(position)
            }

            override fun onPageSelected(position: Int) {
                this@MainFragment.viewModel.selectTabPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // On each practice-mode change the adapter flag is updated, and notifyDataSetChanged makes
        // the pager ask getItemPosition, which returns POSITION_NONE for the page-0 fragment, so
        // that page is rebuilt as a PracticeFragment or RecordingFragment; only a value of true or
        // false changes the label of tab 0.
        viewModel.isPracticeMode.observe(this.viewLifecycleOwner, Observer<Boolean> { t ->
            adapter.isPracticeMode = t
            val pagerAdapter = this.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).adapter
            pagerAdapter?.notifyDataSetChanged()
            if ( t != null && t == true) {
                //---------------------------------------------------------------
                // タブを更新する。
                this.requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar).getTabAt(0)?.setText(R.string.practice)

            } else if (t != null && t == false) {
                //---------------------------------------------------------------
                // タブを更新する。
                this.requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar).getTabAt(0)?.setText(R.string.recording)
            }
            // 選択中のページを表示し直す。
            this@MainFragment.viewModel.onSelectPosition().value?.let {
                // Rebuilding the adapter can move the pager, so the last position stored in the
                // view model is applied again; if no position has been stored yet, the page is
                // left as it is.
                this@MainFragment.requireView().findViewById<ViewPager>(R.id.frameLayoutMain).setCurrentItem(it)
            }
        })
    }

    //region Notification handler
    //---------------------------------------------------------
    /**
     * アプリケーションがフォアグランドになる事を検知する
     */
    class OnWillEnterForeground(weak: MainFragment) : WeakSelfIn<MainFragment>(weak) {

        // region block
        val block: (Bundle) -> Unit = block@{ b: Bundle ->

            MusicPlayAndRec.start()
            // ログ出力
            Log.d(this.javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + MusicPlayAndRec.playTimeSec + " sec")

            // Playback is suspended right after start, so on entering the foreground the player is
            // started only long enough to log playTimeSec and is then left suspended.
            MusicPlayAndRec.suspend()
            //
            if (MIDISysExIO.isMidiDriverSet) {
                // The loop-back branch runs only when a MIDI driver is set and the instrument
                // track mode is TWO; otherwise the handler ends after the first suspend.
                if (ModelManager.instrumentTrackMode === ModelManager.TrackMode.TWO) {
                    BaseActivity.setLockTocuhMidi(true)
                    MusicPlayAndRec.suspend()
                    // MIDI touch is locked and playback suspended before the loop-back command is
                    // sent.
                    MIDISysExIO.sendAudioLoopBackOn()
                }
            }
        }
    }
    /**
     * バックグランドになったことを検知する。
     */
    class OnDidEnterBackground(weak: MainFragment) : WeakSelfIn<MainFragment>(weak) {
        // region block
        val block: (Bundle) -> Unit = block@{ b: Bundle ->
            if ( weak.viewModel.currentTab() == 0) {
                Log.d(this.javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "mRecordStartSec ${MusicPlayAndRec.playTimeSec}")
                // The play time is saved as the record start only while tab 0 is current; when
                // there is no current music model, nothing is stored.
                ModelManager.currentMusicModel?.mRecordStartSec = MusicPlayAndRec.playTimeSec
            }
            // Playing is paused before the player is stopped, and playTimeSec is logged after both
            // calls, so the log shows the value left after stop.
            MusicPlayAndRec.pausePlaying()
            MusicPlayAndRec.stop()

            // ログ出力
            Log.d(this.javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + MusicPlayAndRec.playTimeSec + " sec")
        }
    }
    // endregion
}
