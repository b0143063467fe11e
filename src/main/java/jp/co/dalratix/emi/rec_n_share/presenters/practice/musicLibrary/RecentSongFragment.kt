/*
 * Shows the recently used songs as a list and hands the chosen one back to the hosting activity.
 * On every resume a background thread refreshes ModelManager's recent songs, maps each into a
 * CustomListData row and builds a MusicAdapter. It then moves to the main thread to attach the
 * adapter and an EndlessScrollListener and to restore the scroll state saved in
 * SongSelectRootPosition. A tapped row is stored through ModelManager.setImportData before the
 * activity finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED, and back resets the
 * saved scroll state before popping this fragment.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSong
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSongTitle
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

class RecentSongFragment : Fragment() {
    companion object {
        fun newInstance(): RecentSongFragment = RecentSongFragment()
    }

    /**
     * Rebuilt on each resume; the scroll listener reads its categoryType.
     */
    var mAdapter: MusicAdapter? = null
    /**
     * Holds the latest loader thread; onPause only drops this reference.
     */
    private var thread: Thread? = null
    /**
     * Kept so the previous listener can be removed before a new one is added, which stops
     * listeners from stacking up across resumes.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * True until the first list attach completes; the scroll listener's onCreate returns it.
     */
    var crateLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
	return inflater.inflate(R.layout.fragment_recent_song, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	super.onViewCreated(view, savedInstanceState)

	// キャンセルボタン.
	requireView().findViewById<Button>(R.id.cancelBtn_recent).setOnClickListener {
	    val intent = Intent()
	    // The result intent carries no extras.
	    activity!!.setResult(Activity.RESULT_CANCELED, intent)
	    activity!!.finish()
	}

	requireView().findViewById<Button>(R.id.backBtn_recent).visibility = View.VISIBLE
	requireView().findViewById<Button>(R.id.backBtn_recent).setOnClickListener {
	    // Stores -1 as the row index under key RECENT (6) and 0 as the vertical offset under 6 +
	    // OFFSET_JUDGMENT (100) = 106; listReadThread reads both keys the next time it builds the
	    // list.
	    SongSelectRootPosition.setRecentSongScrollPosition(SongSelectRootPosition.PlaceLoad.RECENT.value, -1)
	    SongSelectRootPosition.setRecentSongScrollPosition(SongSelectRootPosition.PlaceLoad.RECENT.value + SongSelectRootPosition.getOFFSET_JUDGMENT(), 0)
	    fragmentManager!!.popBackStack()
	}

	// アローボタン.
	requireView().findViewById<ImageView>(R.id.bt_arrow_recent).visibility = View.VISIBLE
	// Reuses the back button's handler, so both controls behave identically.
	requireView().findViewById<ImageView>(R.id.bt_arrow_recent).setOnClickListener {
	    requireView().findViewById<Button>(R.id.backBtn_recent).callOnClick()
	}
    }

    override fun onResume() {
	// Reloads on every resume, so the list picks up songs played since it was last shown.
	listReadThread()
	super.onResume()
    }

    override fun onPause() {
	thread = null
	super.onPause()
    }

    override fun onStop() {
	super.onStop()
    }

    private fun listReadThread() {
	thread = Thread(Runnable {
	    // The fragment may already be detached by the time the thread runs.
	    if (activity == null) {
		return@Runnable
	    }

	    // Must run before recentSongs is read, or the rows come from stale data.
	    ModelManager.updateRecentSongs()

	    val list: MutableList<CustomListData> = mutableListOf()
	    for (s in ModelManager.appModel.recentSongs) {
		val customListData = CustomListData()
		// Normal songs copy title, artist and identifier. The kNoBackingSong entry gets a fixed
		// title, an empty album and no artwork.
		if (s.identifier != kNoBackingSong) {
		    customListData.songName = s.title
		    customListData.artistName = s.artist
		    customListData.absolutePath = s.identifier
		    // Pattern is year/month/day followed by 24-hour time with seconds.
		    customListData.date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(s.date)
		    val localFileItem = ModelManager.getLocalFileItemFromTitle(s.identifier)
		    // Artwork stays unset when no local file item matches the identifier.
		    if (localFileItem != null) customListData.artwork = localFileItem.artwork
		} else {
		    customListData.songName = kNoBackingSongTitle
		    customListData.albumName = ""
		    customListData.absolutePath = kNoBackingSong
		    customListData.date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(s.date)
		    customListData.artwork = null
		}
		list.add(customListData)
	    }

	    // Checked again because building the list takes time and the fragment can detach
	    // meanwhile.
	    if (activity == null) {
		return@Runnable
	    }

	    // Any failure here, such as a detached activity or a failed cast, is only printed, and the
	    // list is not shown.
	    try {

		val recyclerView = requireActivity().findViewById<View>(R.id.recycle_recent) as RecyclerView

		// Built off the main thread; only attaching it to the view happens on the main thread.
		mAdapter = MusicAdapter(
			context!!,
			list,
			MusicAdapter.SectionMode.N_HEADER_MODE,
			MusicAdapter.CategoryType.eRecentPlaying,
			recyclerView,
			 object : MusicAdapter.Listener {
			     override fun onCellTaped(customList: CustomListData?) {
				 if (activity == null) {
				     return
				 }

				 // FirebaseAnalytics
				 FirebaseAnalyticsWrapper.Event.SelectMusic.sendEvent(
					 mapOf("type" to "local")
				 )

				 // Adjust
				 AdjustManager.Event.SelectMusic.sendEvent(
					mapOf(
					 AdjustManager.PARAMETER_KEY_CATEGORY to (customList?.songName ?: "unknown"),
					 AdjustManager.PARAMETER_KEY_ARTIST to (customList?.artistName ?: "unknown")
					)
				 )

				 val intent = Intent()
				 // Null path, title or artist become empty strings. customList must be non-null
				 // here or the call throws.
				 ModelManager.setImportData(customList!!.absolutePath ?: "", customList.songName ?: "", customList.artistName ?: "")
				 // The selection reaches the caller through ModelManager, not through this intent.
				 activity!!.setResult(Activity.RESULT_OK, intent)
				 activity!!.finish()
			     }
			 })

		// View changes must run on the main thread, while this code is still on the loader thread.
		ViewControllerUtility.execOnMainThread {
		    recyclerView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
		    recyclerView.adapter = mAdapter
		    scrollListener?.let { recyclerView.removeOnScrollListener(it) }
		    scrollListener = object : EndlessScrollListener() {
			override fun onGetCategoryType(): MusicAdapter.CategoryType {
			    return mAdapter!!.categoryType
			}

			override fun onCreate(): Boolean {
			    return crateLoad
			}
		    }
		    recyclerView.addOnScrollListener(scrollListener!!)

		    // First jumps to the saved row index (-1 when nothing is stored), then shifts by the
		    // saved vertical pixel offset from key 106 (0 when absent).
		    recyclerView.scrollToPosition(SongSelectRootPosition.getRecentSongScrollPosition(SongSelectRootPosition.PlaceLoad.RECENT.value) ?: -1)
		    recyclerView.scrollBy(0, SongSelectRootPosition.getRecentSongScrollPosition(SongSelectRootPosition.PlaceLoad.RECENT.value + SongSelectRootPosition.getOFFSET_JUDGMENT()) ?: 0)

		    // Later onCreate calls from the scroll listener return false.
		    crateLoad = false
		}


	    } catch (e: Exception) {
		e.printStackTrace()
	    }
	})
	thread!!.start()
    }
}
