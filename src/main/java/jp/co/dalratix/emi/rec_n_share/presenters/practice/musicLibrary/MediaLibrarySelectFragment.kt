/*
 * Hosts the media library's bottom tab bar and swaps a new MusicLibraryFragment into
 * R.id.container_for_lower whenever the chosen tab or its root level changes. Tab state lives in
 * SongSelectRootPosition. Selecting a tab records its place as the media library load position.
 * Reselecting a tab resets that tab's root only when it is below its root, and only then is the
 * list rebuilt. On a fresh view the list fragment is placed and, when selectSongPosition is 1, the
 * saved tab is selected again. While RecnShare.firstCreate is set, onResume removes this fragment.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity

/**
 * メディアライブラリの曲選択画面です。
 */
class MediaLibrarySelectFragment : Fragment() {

    /**
     * ViewをCreateします。
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_library_song_select, container,
                false)
    }

    // UI要素のインスタンス化、リスナーの設定などを行う
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a fresh start, not when state is being restored, so the list fragment is placed
        // once per new view.
        if (savedInstanceState == null) {
            val fragmentManager = fragmentManager
            // Uses the parent fragmentManager, not childFragmentManager; the !! throws if the
            // fragment is not attached.
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            fragmentTransaction.replace(R.id.container_for_lower,
                    MusicLibraryFragment()).commit()

            // Listener is added only after this block, so selecting the saved tab here neither
            // fires onTabSelected nor builds a second list. The load position is used directly as
            // a tab index; an out-of-range value gives null and no tab is selected.
            if (SongSelectRootPosition.selectSongPosition == 1){
                val tab = requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar)
                tab.getTabAt(SongSelectRootPosition.getMediaLibraryLoadPosition())?.select()
            }
        }

        val tab = requireView().findViewById<TabLayout>(R.id.tab_layout_bottom_bar)!!
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                BaseActivity.setLockTouchUILong()

                // Maps tab index to place: 0 playlist, 1 artist, 2 song, 3 album, 4 genre. Any
                // other index leaves the load position unchanged but still rebuilds the list.
                when (tab.position) {

                    0 -> SongSelectRootPosition.setMediaLibraryLoadPosition(SongSelectRootPosition.PlaceLoad.PLAYLIST.value)

                    1 -> SongSelectRootPosition.setMediaLibraryLoadPosition(SongSelectRootPosition.PlaceLoad.ARTIST.value)

                    2 ->
                        // TODO 左記のルートをフラグ化して辿れるようにしとく
                        SongSelectRootPosition.setMediaLibraryLoadPosition(SongSelectRootPosition.PlaceLoad.SONG.value)
                    3 -> SongSelectRootPosition.setMediaLibraryLoadPosition(SongSelectRootPosition.PlaceLoad.ALBUM.value)

                    4 -> SongSelectRootPosition.setMediaLibraryLoadPosition(SongSelectRootPosition.PlaceLoad.GENRE.value)
                }
                fragmentCreate()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Rebuilds only when the reselected tab is the current one and its root is not already
            // its top level. Tab 2 (song) has no case, so reselecting it never rebuilds.
            override fun onTabReselected(tab: TabLayout.Tab) {
                // TODO ソングルートの大項目アイコンをタップしないと遷移しない　（そのまま大項目をタップする可能性もあるが無視）
                BaseActivity.setLockTouchUILong()
                // Set only when a root was actually reset, so reselecting a tab already at its
                // root keeps the current list.
                var needCreate = false
                when (tab.position) {
                    0 ->
                        if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.PLAYLIST.value &&
                                SongSelectRootPosition.getPlayListTabRoot() != SongSelectRootPosition.PlaceLoad.PLAYLIST.value) {
                            SongSelectRootPosition.setPlaylistTabRoot(SongSelectRootPosition.PlaceLoad.PLAYLIST.value)
                            needCreate = true
                        }

                    1 -> if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ARTIST.value &&
                            SongSelectRootPosition.getArtistTabRoot() != SongSelectRootPosition.PlaceLoad.ARTIST.value) {
                        SongSelectRootPosition.setArtistTabRoot(SongSelectRootPosition.PlaceLoad.ARTIST.value)
                        needCreate = true
                    }
                    3 -> if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.ALBUM.value &&
                            SongSelectRootPosition.getAlbumTabRoot() != SongSelectRootPosition.PlaceLoad.ALBUM.value) {
                        SongSelectRootPosition.setAlbumTabRoot(SongSelectRootPosition.PlaceLoad.ALBUM.value)
                        needCreate = true
                    }
                    4 -> if (SongSelectRootPosition.getMediaLibraryLoadPosition() == SongSelectRootPosition.PlaceLoad.GENRE.value &&
                            SongSelectRootPosition.getGenreTabRoot() != SongSelectRootPosition.PlaceLoad.GENRE.value) {
                        SongSelectRootPosition.setGenreTabRoot(SongSelectRootPosition.PlaceLoad.GENRE.value)
                        needCreate = true
                    }
                }
                // ルートに戻した場合のみ再生成する
                if (needCreate){
                fragmentCreate()
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 初回起動時はこのFragmentを消す
        if (RecnShare.firstCreate) {
            // Same parent fragmentManager as elsewhere; the !! throws if the fragment is detached.
            val fragmentManager = fragmentManager
            val transaction = fragmentManager!!.beginTransaction()
            transaction.remove(this).commit()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(javaClass.name, "onDestroyView passed.")
    }

    companion object {

        /**
         * Takes no arguments and sets no state; same as calling the constructor.
         */
        fun newInstance(): MediaLibrarySelectFragment {
            return MediaLibrarySelectFragment()
        }
    }

    /**
     * Always creates a new MusicLibraryFragment, replacing whatever is in container_for_lower.
     * commit is asynchronous, so the swap happens after the calling tab callback returns.
     */
    private fun fragmentCreate() {
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        val fragment = MusicLibraryFragment()

        fragmentTransaction.replace(R.id.container_for_lower,
                fragment).commit()
    }
}
