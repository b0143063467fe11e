/*
 * Lists the device's playlists in the fragment's RecyclerView and, on a tap, switches the fragment
 * to that playlist's songs. Entries from MediaLibraryReader.getPlaylist are turned into
 * CustomListData rows, with the same order and index, and placed in a MusicAdapter stored in
 * mMusicAdapter. View setup and scroll restoration for the playlist tab are handed to
 * ViewControllerUtility.execOnMainThread.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

class PlaylistSortRunnable(
        private val fragment: MusicLibraryFragment
) : Runnable {
    override fun run() {
        if (fragment.activity == null) {
            return
        }
        val songListData = ArrayList<CustomListData>()
        val result = MediaLibraryReader().getPlaylist()
        // An empty playlist result gives an empty range, and so an empty list. A null playlist
        // name throws here, before the try below.
        for(i in 0..(result.size - 1)) {
            val customListData = CustomListData()
            customListData.playlistName = result[i].playlistName!!
            customListData.playlistID = result[i].playlistID
            customListData.albumID = result[i].albumID
            customListData.artistName = ""
            customListData.collectionData = R.drawable.ic_arrow02
            songListData.add(i, customListData)
        }

        // Checked again because the fragment may have lost its activity while the playlists were
        // being read.
        if (fragment.activity == null) {
            return
        }

        try {
            val rootView: RecyclerView = fragment.requireActivity().findViewById(R.id.recycle) as RecyclerView
            fragment.mMusicAdapter = MusicAdapter(fragment.context!!,
                    songListData,
                    MusicAdapter.SectionMode.N_HEADER_MODE,
                    MusicAdapter.CategoryType.ePlaylist,
                    rootView,
                    object : MusicAdapter.Listener {
                        override fun onCellTaped(customList: CustomListData?) {
                            // Saves the tapped playlist's ID under the PLAYLIST key before loading
                            // its songs, then relabels the back button with the playlist string.
                            SongSelectRootPosition.setPlaylistID(SongSelectRootPosition.PlaceLoad.PLAYLIST.value, customList!!.playlistID!!)
                            fragment.songSortwithPlaylist(customList.playlistID!!)
                            fragment.view!!.findViewById<Button>(R.id.backBtn).text = fragment.resources.getString(R.string.PlaylistStr)
                        }
                    })
            ViewControllerUtility.execOnMainThread {
                rootView.layoutManager = LinearLayoutManager(RecnShare.applicationContext())
                rootView.adapter = fragment.mMusicAdapter

                fragment.setRecycleViewScrollListener(rootView)
                // A missing saved position gives -1 and a missing pixel offset (key plus
                // OFFSET_JUDGMENT) gives 0.
                rootView.scrollToPosition(SongSelectRootPosition.getPlaylistTabScrollPosition(SongSelectRootPosition.PlaceLoad.PLAYLIST.value) ?: -1)
                rootView.scrollBy(0, SongSelectRootPosition.getPlaylistTabScrollPosition(SongSelectRootPosition.PlaceLoad.PLAYLIST.value + SongSelectRootPosition.OFFSET_JUDGMENT) ?: 0)
                fragment.crateLoad = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
