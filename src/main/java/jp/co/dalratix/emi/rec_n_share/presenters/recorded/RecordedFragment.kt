/*
 * Shows the saved recordings in a RecyclerView and opens RecordedEditActivity for a tapped row.
 * onResume first checks permissions and prunes extra RecordedFragment instances. It then starts a
 * worker thread that turns ModelManager.recordModels into list entries, newest first, and builds a
 * MusicAdapter. The view setup is posted back to the main thread: layout manager, adapter, an
 * endless-scroll listener and the saved scroll position. crateLoad is shared with that listener
 * and stays true until the first adapter has been built; onPause drops the thread reference and
 * detaches the scroll listeners.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.recorded

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.CustomListData
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.EndlessScrollListener
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.MusicAdapter
import jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary.SongSelectRootPosition
import jp.co.dalratix.emi.rec_n_share.business.audio.MusicPlayAndRec
import jp.co.dalratix.emi.rec_n_share.utilities.hasValidPermissions
import timber.log.Timber

class RecordedFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments and sets no Bundle, so every instance starts identically.
         */
        fun newInstance(): RecordedFragment {
            val fragment = RecordedFragment()
            return fragment
        }
    }

    /**
     * Replaced on every resume; the scroll listener reads its categoryType through a weak
     * reference.
     */
    var mAdapter : MusicAdapter? = null
    private var thread: Thread? = null
    /**
     * Reported by the scroll listener's onCreate; true until a loader run has built an adapter.
     */
    var crateLoad : Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recorded, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Without permissions nothing is reloaded, so the list keeps whatever it showed before.
        if (!hasValidPermissions()) {
            return
        }
        // 必ず1つのインスタンスのみ有効にする
        val fragmentListREsume = mutableListOf<Fragment>()
        // RESUMED instances are collected in order; when a STARTED one is met after two or more
        // are collected, the most recently collected one is removed.
        for (fragment in parentFragmentManager.fragments) {
            if (fragment is RecordedFragment){
                if (fragment.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    fragmentListREsume.add(fragment)
                }
                else if (fragment.lifecycle.currentState == Lifecycle.State.STARTED){
                    if (fragmentListREsume.size > 1 ) {
                        val transaction = parentFragmentManager.beginTransaction()
                        transaction.remove(fragmentListREsume.last())
                        transaction.commit()
                    }
                }}
        }
        if (this.lifecycle.currentState != Lifecycle.State.STARTED) return // FragmentのライフサイクルでSTARTED以外のときは即終了させる
        // The anonymous object's enclosing method makes the log read "onResume currentState: …".
        Log.d(javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "currentState: " + lifecycle.currentState)
        thread = Thread{
            val entries : ArrayList<CustomListData> = ArrayList()
            // Sorting by mDate descending puts the newest recording at index 0.
            val models = ModelManager.recordModels.values.sortedByDescending { it.mDate }
            // With no activity the entries stay empty, and the later let block skips adapter
            // creation too.
            if(this.activity != null){
                for (recordedModel in models){
                    Timber.d("recordedModel ${recordedModel.mIdentifier}")
                    val entry = CustomListData()
                    entry.songName = recordedModel.mTitle
                    entry.absolutePath = recordedModel.mIdentifier
                    // A new formatter per entry gives year/month/day plus 24-hour time with
                    // seconds in the default locale.
                    entry.date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(recordedModel.mDate)
                    entry.trackCount= recordedModel.mTrackCount
                    // Artwork comes from the backing song's local file item; it stays null when no
                    // item matches.
                    val localFileItem = ModelManager.getLocalFileItemFromTitle(recordedModel.mBackingSongURL)
                    entry.artwork = localFileItem?.artwork
                    if(recordedModel.mIsVideo) {
                        entry.collectionData = R.drawable.recorded_song_type_video
                    }else{
                        entry.collectionData = R.drawable.ic_recorded_song_type_sound
                    }
                    entries.add(entry)
                }
            }
            // UIの処理は、このスレッド中で行わない
            this.activity?.let {
                try {
                    // Looked up through the activity rather than this fragment's view; a null
                    // result skips adapter setup without an error.
                    val recyclerView = it.findViewById<RecyclerView>(R.id.recycle_recorded)
                    if (recyclerView != null) {
                        // requireContext throws once the fragment is detached, and the catch below
                        // absorbs that.
                        mAdapter = MusicAdapter(requireContext(), entries,
                            MusicAdapter.SectionMode.N_HEADER_MODE,
                            MusicAdapter.CategoryType.eRecordModel,
                            recyclerView, object : MusicAdapter.Listener {
                                // Touch is locked first; if audio is playing, it is paused and its
                                // position is stored in the current music model, which must then
                                // be non-null.
                                override fun onCellTaped(customList : CustomListData?) {
                                    BaseActivity.setLockTouchUILong()
                                    if (MusicPlayAndRec.isPlaying){
                                        MusicPlayAndRec.pausePlaying()
                                        val callback: () -> Unit = {}
                                        Log.d(javaClass.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "mRecordStartSec")
                                        ModelManager.currentMusicModel!!.mRecordStartSec = MusicPlayAndRec.playTimeSec
                                    }
                                    val intent = Intent(requireContext(), RecordedEditActivity::class.java)
                                    // The extra carries the recording's mIdentifier, which was
                                    // stored in absolutePath.
                                    intent.putExtra("key", customList!!.absolutePath)
                                    startActivity(intent)
                                }
                        })
                        ViewControllerUtility.execOnMainThread {
                            recyclerView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                            recyclerView.adapter = mAdapter
                            // Clearing first keeps repeated resumes from stacking several scroll
                            // listeners.
                            recyclerView.clearOnScrollListeners()
                            // リスナーがFragmentを保持し続けないよう弱参照にする
                            val weakSelf = WeakReference(this@RecordedFragment)
                            recyclerView.addOnScrollListener(object : EndlessScrollListener(){
                                override fun onGetCategoryType(): MusicAdapter.CategoryType {
                                    // Falls back to eRecordModel once the fragment has been
                                    // collected.
                                    return weakSelf.get()?.mAdapter?.categoryType ?: MusicAdapter.CategoryType.eRecordModel
                                }

                                override fun onCreate(): Boolean {
                                    // A collected fragment reads as false, so no further loading
                                    // is requested.
                                    return weakSelf.get()?.crateLoad ?: false
                                }
                            })
                            val loadScroll = SongSelectRootPosition.getRecordedListScrollPosition(SongSelectRootPosition.PlaceLoad.RECORDED.value)
                            // Restores the saved row for the RECORDED slot; -1 is passed when
                            // nothing was saved.
                            recyclerView.scrollToPosition(loadScroll ?: -1)
                            // A second slot, keyed by adding OFFSET_JUDGMENT, holds the pixel
                            // offset within that row; with nothing saved the scroll is by 0.
                            recyclerView.scrollBy(0,(SongSelectRootPosition.getRecordedListScrollPosition(SongSelectRootPosition.PlaceLoad.RECORDED.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0))
                        }
                        // Set on the worker thread right after the main-thread block is posted.
                        crateLoad = false
                    }
                } catch (e: Exception) {
                    // Failures are only printed; the list is left as it was.
                    e.printStackTrace()
                }
            }
        }
        thread!!.start()
    }

    override fun onPause() {
        super.onPause()
        // Only the reference is dropped; a worker that is already running still finishes.
        thread = null
        activity?.let {
            try {
                val recyclerView = it.findViewById<RecyclerView>(R.id.recycle_recorded)
                if (recyclerView != null) {
                    // Detaches the listeners so none hold the list while paused; the next onResume
                    // adds a fresh one.
                    recyclerView.clearOnScrollListeners()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
