/*
 * Shows music library entries in a RecyclerView, either as plain rows or grouped under section
 * headers by first letter. The constructor inserts header entries wherever the initial changes.
 * summarizeHeaders then sorts rows and headers by initial. It also merges all digit headers into
 * one '0' header, and all symbol or non-ASCII headers into one '#' header placed after Z. Every
 * entry is wrapped with a selection flag, and onCreateViewHolder, onBindViewHolder and
 * getItemViewType index that wrapper list directly by adapter position. Swap and ReBind replace
 * the wrappers on the main thread, and taps on rows are reported through Listener.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice.musicLibrary

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections
import java.util.Locale

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.kNoBackingSongTitle
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.ViewControllerUtility

import com.squareup.picasso.Picasso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter for displaying music library
 */
class MusicAdapter(
    context: Context, customListDatas: MutableList<CustomListData>, inSectionMode: SectionMode,
    val categoryType: CategoryType, private val recyclerView: RecyclerView, private var listener: Listener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Initial of normal rows; any other initial marks a header row
    val DEFAULT_INITIAL = '\u0000'
    /**
     * A_HEADER_MODE makes the constructor insert initial headers; N_HEADER_MODE inserts none, but
     * the rows are still sorted by initial in summarizeHeaders.
     */
    enum class SectionMode {
        N_HEADER_MODE,
        A_HEADER_MODE
    }

    /**
     * Enum values for each list category
     *
     */
    enum class CategoryType {
        /**
         * Chooses which name field gives a row its title and its initial, which row layout is
         * inflated, and how artwork is loaded; eRecordModel and eRecentPlaying take no initial
         * from a name.
         */
        ePlaylist, eArtist, eSong, eAlbum, eGenre, eRecentPlaying, eRecordModel
    }

    /**
     * A wrapper class for music info, which contain custom list data and selected state.
     *
     */
    private class MusicInfoWrapper constructor(inCustomListData: CustomListData, position: Int) {
        /**
         * Set once in init; header entries are wrapped too and are told apart by their mInitial.
         */
        internal var customListData: CustomListData? = null
        /**
         * Set by Update and read in onBindViewHolder, where a selected row is painted white.
         */
        internal var isSelected: Boolean = false

        init {
            this.customListData = inCustomListData
        }
    }

    /**
     * Interface for listener
     *
     */
    interface Listener {
        /**
         * Callback for touch
         * @param customList data
         */
        fun onCellTaped(customList: CustomListData?)
    }

    /**
     * Built from the constructor context; its context is also used for colors and for reading
     * album art.
     */
    private val mInflater: LayoutInflater
    /**
     * One wrapper per displayed row, headers included, in display order, so an adapter position is
     * a direct index into this list.
     */
    private val mCustomListInfoWrappers = ArrayList<MusicInfoWrapper>()
    /**
     * Index of the selected wrapper, or -1 for none; set by Update, reset by Swap, read by
     * isSameSelectedSong and by the touch cancel handler.
     */
    var mOldPos = -1
    var create = true
    /**
     * kDefaultArt is the artwork placeholder; kNoMusicArt replaces it for a row whose songName
     * equals kNoBackingSongTitle.
     */
    private val kDefaultArt: Drawable?
    private val kNoMusicArt: Drawable?
    //--------------------------------------------------
    // Life Cycle
    //--------------------------------------------------
    init {
        kDefaultArt = ContextCompat.getDrawable(
            RecnShare.applicationContext(),
            R.drawable.ic_art_work_alt
        )
        kNoMusicArt = ContextCompat.getDrawable(
            RecnShare.applicationContext(),
            R.drawable.no_song
        )
        // With splitting off, one multi-touch gesture is not dispatched to several rows, so only
        // one cell can be pressed at a time.
        recyclerView?.setMotionEventSplittingEnabled(false)
        var wkInitial: Char
        // Starting from DEFAULT_INITIAL makes the first row's initial differ, so the list opens
        // with a header; a null or empty name counts as ' '.
        var nextInitial: Char = DEFAULT_INITIAL
        mInflater = LayoutInflater.from(context)

            // create Header data
            if (inSectionMode == SectionMode.A_HEADER_MODE) {
                if (!customListDatas.isEmpty()) {
                // write header at the top
                var i = 0
                // A header is written only where a row's initial differs from the previous row's.
                // After an insert at i, i++ lands on the row that was pushed down, whose initial
                // now equals nextInitial, so it is not headed twice. Example: [Apple, Avocado,
                // Banana] becomes [A, Apple, Avocado, B, Banana].
                do {
                    // Uppercasing with Locale.US gives the same initial on any device locale, e.g.
                    // "apple" gives 'A'.
                    when (categoryType) {
                        CategoryType.ePlaylist -> wkInitial =
                            customListDatas[i].playlistName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: ' '
                        CategoryType.eArtist -> wkInitial = customListDatas[i].artistName
                            ?.uppercase(Locale.US)?.getOrNull(0) ?: ' '
                        CategoryType.eSong -> wkInitial = customListDatas[i].songName
                            ?.uppercase(Locale.US)?.getOrNull(0) ?: ' '
                        CategoryType.eAlbum -> wkInitial =
                            customListDatas[i].albumName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: ' '
                        CategoryType.eGenre -> wkInitial =
                            customListDatas[i].genreName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: ' '
                        // Every row gets ' ', so only one header is written at the top;
                        // summarizeHeaders later turns it into '#'.
                        CategoryType.eRecordModel -> wkInitial = ' '
                        CategoryType.eRecentPlaying -> wkInitial = ' '
                    }
                    if (nextInitial != wkInitial) {
                        nextInitial = wkInitial
                        val header = CustomListData()
                        header.mInitial = nextInitial
                        customListDatas.add(i, header)
                    }
                    i++
                } while (customListDatas.size != i)
            }
        }
        // Runs in both section modes, so rows are always sorted by initial.
        summarizeHeaders(customListDatas)
        // Wrap music data
        var count = 0
        // Wrapping happens after sorting and merging, so the wrapper order is the display order.
        for (customListData in customListDatas) {
            mCustomListInfoWrappers.add(MusicInfoWrapper(customListData, count))
            count++
        }
    }

    /**
     * Sorts customData in place by initial. Headers use their own mInitial, and rows use an
     * initial computed from their name. Then the digit and symbol headers are reduced to one each.
     */
    private fun summarizeHeaders(customData: MutableList<CustomListData>) {
        // LAST_CHAR sorts rows with a null or empty name after everything. '[' is the code point
        // right after 'Z', so mapping symbols to it puts them after the letters.
        val LAST_CHAR = Character.MAX_VALUE
        val OVERWRITE_INITIAL = '['
        val ORDER_NUMERIC_WRITE = '0'
        val ORDER_ALPHABET_WRITE = 'A'
        val ORDER_OTHER_WRITE = '#'
        var postIndex = 0
        var count = 0
        // A shallow copy: initials rewritten through tmp change the same objects that customData
        // holds.
        val tmp :ArrayList<CustomListData> = java.util.ArrayList(customData)
        // move symbol headers behind the alphabet
        for (element in tmp) {
            if (element.mInitial == DEFAULT_INITIAL) {
                continue
            } else if (element.mInitial >= '\u0000' && element.mInitial <= '\u002F') {
                element.mInitial = OVERWRITE_INITIAL
            } else if (element.mInitial in '0'..'9') {
                continue
            } else if (element.mInitial in ':'..'@') {
                element.mInitial = OVERWRITE_INITIAL
            } else if (element.mInitial in 'A'..'Z') {
                continue
            } else if (element.mInitial in '['..LAST_CHAR) {
                continue
            } else {
                assert(false)
            }
        }
        // A row and the header written before it compare equal. Collections.sort is stable, so the
        // header stays ahead of its rows while the groups are ordered by initial.
        class StringComparator(private val lastChar: Char, private val overwriteInitial: Char) :
            Comparator<CustomListData> {
            override fun compare(a: CustomListData, b: CustomListData): Int {
                var leftInitial = a.mInitial
                if (leftInitial == DEFAULT_INITIAL) {
                    when (categoryType) {
                        CategoryType.ePlaylist -> leftInitial =
                            a.playlistName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eArtist -> leftInitial = a.artistName?.uppercase(Locale.US)?.getOrNull(0)
                            ?: lastChar
                        CategoryType.eSong -> leftInitial = a.songName?.uppercase(Locale.US)?.getOrNull(0)
                            ?: lastChar
                        CategoryType.eAlbum -> leftInitial = a.albumName?.uppercase(Locale.US)?.getOrNull(0)
                            ?: lastChar
                        CategoryType.eGenre -> leftInitial = a.genreName?.uppercase(Locale.US)?.getOrNull(0)
                            ?: lastChar
                        CategoryType.eRecordModel -> {}
                        CategoryType.eRecentPlaying -> {}
                    }
                    // The same symbol mapping as the first loop, so symbol rows land with the '['
                    // header rather than before the digits.
                    if (leftInitial >= '\u0000' && leftInitial <= '\u002F') {
                        leftInitial = overwriteInitial
                    } else if (leftInitial in ':'..'@') {
                        leftInitial = overwriteInitial
                    }
                }
                var rightInitial = b.mInitial
                if (rightInitial == DEFAULT_INITIAL) {
                    when (categoryType) {
                        CategoryType.ePlaylist -> rightInitial =
                            b.playlistName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eArtist -> rightInitial =
                            b.artistName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eSong -> rightInitial =
                            b.songName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eAlbum -> rightInitial =
                            b.albumName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eGenre -> rightInitial =
                            b.genreName?.uppercase(Locale.US)?.getOrNull(0)
                                ?: lastChar
                        CategoryType.eRecordModel -> {}
                        CategoryType.eRecentPlaying -> {}
                    }
                    // # or symbol
                    if (rightInitial >= '\u0000' && rightInitial <= '\u002F') {
                        rightInitial = overwriteInitial
                    } else if (rightInitial in ':'..'@') {
                        rightInitial = overwriteInitial
                    }
                }
                // Plain char code order: '0'-'9' < 'A'-'Z' < '[' < other characters. E.g. a row
                // "beta" gives 'B' and sorts after header 'A' and its rows.
                if (leftInitial < rightInitial) {
                    return -1
                } else if (leftInitial > rightInitial) {
                    return 1
                } else if (leftInitial == rightInitial) {
                    return 0
                }
                assert(false)
                return 0
            }
        }


        Collections.sort(
            customData,
            StringComparator(
                LAST_CHAR,
                OVERWRITE_INITIAL
            )
        )
        // summarize numeric headers into "0" and other headers into "#"
        for (element in ArrayList(customData)) {
            // This walks a copy of the sorted list, so the numeric header kept and renamed '0', and
            // the symbol header kept and renamed '#', are the first ones in sorted order. Every
            // later one is removed from customData. For example, headers '1' and '7' become a
            // single '0' header.
            if (element.mInitial == DEFAULT_INITIAL) {
                continue
            } else if (element.mInitial in '\u0000'..'\u002F') {
                // The first loop rewrote every header initial in this range to '[', so none should
                // arrive here.
                assert(false)
            } else if (element.mInitial in '0'..'9') {
                count++
                if (count == 1) {
                    element.mInitial = ORDER_NUMERIC_WRITE
                } else if (count >= 2) {
                    customData.remove(element)
                }
            } else if (element.mInitial in ':'..'@') {
                assert(false)
            } else if (element.mInitial in ORDER_ALPHABET_WRITE..'Z') {
                continue
            } else if (element.mInitial in '['..LAST_CHAR) {
                // Headers at '[' or above sort after every letter, so the surviving one, renamed
                // '#', stays at the end of the list even though '#' is below 'A'.
                postIndex++
                if (postIndex == 1) {
                    element.mInitial = ORDER_OTHER_WRITE
                } else if (postIndex >= 2) {
                    customData.remove(element)
                }
            } else {
                assert(false)
            }
        }
    }



    //--------------------------------------------------
    // RecyclerView
    //--------------------------------------------------
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Headers use section_header_view; rows use list_custom, or list_custom_recorded for
        // eRecordModel, whose view ids ViewHolderSong reads differently.
        val holder: RecyclerView.ViewHolder
        if (viewType == LAYOUT_HEADER) {
            val view = mInflater.inflate(R.layout.section_header_view, parent, false)
            holder = ViewHolderHeader(view)
        } else if (viewType != LAYOUT_SONG) {
            val view = mInflater.inflate(R.layout.list_custom, parent, false)
            holder = ViewHolderSong(view)
        } else {
            if (categoryType != CategoryType.eRecordModel) {
                val view = mInflater.inflate(R.layout.list_custom, parent, false)
                holder = ViewHolderSong(view)
            } else {
                val view = mInflater.inflate(R.layout.list_custom_recorded, parent, false)
                holder = ViewHolderSong(view)
            }
        }


        return holder
    }



    /**
     * Replaces the displayed rows with the given data
     */
    fun Swap(datas: List<CustomListData>) {
        // Runs on the main thread. It builds fresh wrappers, so every selection flag becomes false
        // and mOldPos becomes -1. The data is used exactly as given; no headers are added and
        // nothing is sorted.
        ViewControllerUtility.execOnMainThread {
            mOldPos = -1
            mCustomListInfoWrappers.clear()
            RefreshRecyclerView()

            var count = 0
            val size = datas.size
            while (count < size) {
                mCustomListInfoWrappers.add(MusicInfoWrapper(datas[count], count))
                count++
            }
            RefreshRecyclerView()
        }
    }



    /**
     * Rebuilds the rows from the current data
     */
    fun ReBind() {
        // Copies the current entries, headers included, and hands them to Swap, which clears the
        // selection and refreshes the view.
        ViewControllerUtility.execOnMainThread {
            val datas = ArrayList<CustomListData>()
            for (infoWrapper in mCustomListInfoWrappers) {
                datas.add(infoWrapper.customListData!!)
            }
            Swap(datas)
        }
    }

    /**
     * True only when a row is selected and its songID equals songId exactly, case included; false
     * when mOldPos is -1.
     */
    fun isSameSelectedSong(songId: String): Boolean {
        if (mOldPos != -1) {
            val infoWrapper = mCustomListInfoWrappers[mOldPos]
            val customListData = infoWrapper.customListData
            return customListData!!.songID.equals(songId, ignoreCase = false)
        }
        return false
    }

    /**
     * ViewHolder for song cell
     */
    inner class ViewHolderSong(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mCell: View? = null
        var mArtwork: ImageView? = null //list_sumnail
        var mTitleTextView: TextView? = null
        var mNextArrow: ImageView? = null //arrow icon for each play song list
        var mOneTrackTextView: TextView? = null  // Single track text
        var mDateTextView: TextView? = null
        var mIcVideoMusic: ImageView? = null //ic_video_music icon
        var mArtistNameTextView: TextView? = null
        var mAlbumNameTextView: TextView? = null
        var mArtistAlbumLayout: LinearLayout? = null

        /**
         * The ids differ per layout. In the recorded layout, name_sub_txt holds the date, the
         * check view becomes mNextArrow and the arrow view becomes mIcVideoMusic. The artist and
         * album views stay null there.
         */
        init {
            mCell = itemView
            mArtwork = itemView.findViewById<ImageView>(R.id.list_sumnail)
            mTitleTextView = itemView.findViewById<TextView>(R.id.name_txt)
            mNextArrow = itemView.findViewById<ImageView>(R.id.arrow)
            mOneTrackTextView = itemView.findViewById<TextView>(R.id.oneTrackLabel)

            // Recorded
            if (categoryType == CategoryType.eRecordModel) {
                mDateTextView = itemView.findViewById<TextView>(R.id.name_sub_txt)
                mNextArrow = itemView.findViewById<ImageView>(R.id.check) //check recorded
                mIcVideoMusic = itemView.findViewById<ImageView>(R.id.arrow)
            } else {
                mDateTextView = itemView.findViewById<TextView>(R.id.date_sub_text)
                mArtistNameTextView = itemView.findViewById<TextView>(R.id.name_sub_txt)
                mAlbumNameTextView = itemView.findViewById<TextView>(R.id.album_sub_txt)
            }

            // Hidden by onBindViewHolder for categories that show only a title.
            mArtistAlbumLayout = itemView.findViewById<LinearLayout>(R.id.sub)
            // Every holder's mNextArrow starts with ic_arrow02; binding only changes its
            // visibility.
            mNextArrow!!.setImageResource(R.drawable.ic_arrow02)
        }
    }

    /**
     * ViewHolder for Header
     */
    inner class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mSectionNameTextView: TextView? = null

        init {
            mSectionNameTextView = itemView.findViewById<TextView>(R.id.titleLabel) //titleLabel
        }
    }

    //--------------------------------------------------
    // Action
    //--------------------------------------------------
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Headers and rows share this list, so IsHeader decides which holder type the position
        // has.
        val customListDataWrapper = mCustomListInfoWrappers[position]
        if (IsHeader(position)) {
            val holder = viewHolder as ViewHolderHeader
            // The '0' header stands for every digit initial merged by summarizeHeaders, so it
            // reads "0~9". Others show their initial, e.g. 'A' or '#'.
            if (customListDataWrapper.customListData!!.mInitial == '0') {
                    holder.mSectionNameTextView!!.text = "0~9"
            } else {
                holder.mSectionNameTextView!!.text =
                    customListDataWrapper.customListData!!.mInitial.toString()
            }
            return
        }

        //
        // SONG
        //
        val holder = viewHolder as ViewHolderSong
        // Rebinding sets the background from the selection flag, which also clears any pressed
        // gray left from a touch.
        val colorRes =
            if (customListDataWrapper.isSelected) R.color.colorWhite else R.color.colorTabBackgroundColor

        holder.mCell!!.setBackgroundColor(
            ContextCompat.getColor(
                mInflater.context,
                colorRes
            )
        )

        // Cleared first so a recycled holder does not show the previous row's artwork while the
        // new one loads.
        holder.mArtwork?.setImageDrawable(null)

        // Artwork lookup runs off the main thread; every Picasso call is switched back to
        // Dispatchers.Main.
        val thread =
            Thread {
                if (holder.mArtwork == null) {
                    return@Thread
                }
                val data = customListDataWrapper.customListData
                if (data != null) {
                    CoroutineScope(Dispatchers.Default).launch {
                        val default = if (data.songName == kNoBackingSongTitle) kNoMusicArt else kDefaultArt
                        // Recorded and recent rows load data.artwork through Picasso. The others
                        // read the device album art by albumID on the Default dispatcher. With no
                        // albumID or no bitmap, the artwork stays cleared.
                        if (categoryType == CategoryType.eRecordModel
                            || categoryType == CategoryType.eRecentPlaying) {
                            withContext(Dispatchers.Main) {
                                // The holder may have been rebound to another row, or detached,
                                // before the load ends. A detached holder's adapterPosition of -1
                                // gives null from getOrNull. The identity check against the
                                // captured wrapper skips such stale loads.
                                if (mCustomListInfoWrappers.getOrNull(holder.adapterPosition) !== customListDataWrapper) return@withContext
                                default?.let {
                                    Picasso.get().load(data.artwork)
                                        .placeholder(it).into(holder.mArtwork)
                                }
                            }
                        } else {
                            // Load the artwork of the album stored on the device
                            val albumID = data.albumID
                            if (albumID != null) {
                                val bmp = MediaLibraryReader().getArtByAlbumId(mInflater.context, albumID)
                                if (bmp != null) {
                                    withContext(Dispatchers.Main) {
                                        // Same stale-holder check as above, made after the album
                                        // art was read.
                                        if (mCustomListInfoWrappers.getOrNull(holder.adapterPosition) !== customListDataWrapper) return@withContext
                                        default?.let {
                                            Picasso.get().load(bmp)
                                                .placeholder(it).into(holder.mArtwork)
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        thread.start()

        // Fills the title and sub-texts from the field that matches categoryType; categories with
        // only a title hide mArtistAlbumLayout.
        when (categoryType) {
            CategoryType.ePlaylist -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.playlistName
                holder.mArtistAlbumLayout!!.visibility = View.GONE
            }
            CategoryType.eArtist -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.artistName
                holder.mArtistAlbumLayout!!.visibility = View.GONE
                holder.mNextArrow!!.visibility = View.VISIBLE
            }
            CategoryType.eSong -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.songName
                holder.mArtistNameTextView!!.text = customListDataWrapper.customListData!!.artistName
                holder.mAlbumNameTextView!!.text = customListDataWrapper.customListData!!.albumName
                holder.mNextArrow!!.visibility = View.GONE
            }
            CategoryType.eAlbum -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.albumName
                holder.mArtistAlbumLayout!!.visibility = View.GONE
            }
            CategoryType.eGenre -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.genreName
                holder.mArtistAlbumLayout!!.visibility = View.GONE
            }
            CategoryType.eRecentPlaying -> {
                holder.mTitleTextView!!.text = customListDataWrapper.customListData!!.songName
                holder.mArtistNameTextView!!.text = customListDataWrapper.customListData!!.artistName
                // Recent plays show the date in place of the album name.
                holder.mAlbumNameTextView!!.visibility = View.GONE
                holder.mDateTextView!!.visibility = View.VISIBLE
                holder.mNextArrow!!.visibility = View.GONE
                holder.mDateTextView!!.text = customListDataWrapper.customListData!!.date
            }

            CategoryType.eRecordModel -> {
                holder.mTitleTextView!!.setText(customListDataWrapper.customListData!!.songName) //title
                holder.mDateTextView!!.visibility = View.VISIBLE
                // collectionData is used as a drawable resource id for the icon.
                holder.mIcVideoMusic!!.setImageResource(customListDataWrapper.customListData!!.collectionData!!) //ic_video_music
                holder.mDateTextView!!.setText(customListDataWrapper.customListData!!.date) //date
                // True when the entry's trackCount equals the single-track mode's count; INVISIBLE
                // keeps the label's space so the row layout does not shift.
                val trackCount =
                    if (customListDataWrapper.customListData!!.trackCount
                        == ModelManager.TrackMode.SINGLE.trackCount
                    ) true else false
                holder.mOneTrackTextView!!.visibility = if (trackCount) View.VISIBLE else View.INVISIBLE
            }


        }

        // Set again on every bind, so the listener always reports the wrapper captured for this
        // binding.
        holder.mCell!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // Returning true keeps the view receiving the later events of this gesture,
                    // such as UP or CANCEL, while the pressed row shows light gray.
                    MotionEvent.ACTION_DOWN -> {
                        ProcessCellActionDown()
                        holder.mCell!!.setBackgroundColor(
                            ContextCompat.getColor(
                                mInflater.context,
                                R.color.colorLightGrayColor
                            )
                        )
                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        ProcessCellActionCancel()
                        // Restores the normal background unless this row's layout position is the
                        // selected one in mOldPos.
                        if (holder.getLayoutPosition() != mOldPos)
                            holder.mCell!!.setBackgroundColor(
                                ContextCompat.getColor(
                                    mInflater.context,
                                    R.color.colorTabBackgroundColor
                                )
                            )
                        return false
                    }
                    // Restores the background and reports the data captured at bind time; without
                    // a listener nothing changes here.
                    MotionEvent.ACTION_UP -> {
                        if (listener != null) {
                            holder.mCell!!.setBackgroundColor(
                                ContextCompat.getColor(
                                    mInflater.context,
                                    R.color.colorTabBackgroundColor
                                )
                            )
                            listener!!.onCellTaped(customListDataWrapper.customListData)
                        }
                    }
                    else -> {
                    }
                }
                return false
            }
        })
    }

    /**
     * Called at the start of each press from the touch handler; its body is empty.
     */
    fun ProcessCellActionDown() {

    }

    /**
     * Called when a press is cancelled; its body is empty.
     */
    fun ProcessCellActionCancel() {

    }

    /**
     * Moves the selection flag from mOldPos to the new row, reports that row to the listener, then
     * rebuilds the rows through Swap.
     */
    private fun Update(inNewPosition: Int) {
        if (mOldPos != -1) {
            mCustomListInfoWrappers[mOldPos].isSelected = false
        }
        mCustomListInfoWrappers[inNewPosition].isSelected = true
        mOldPos = inNewPosition
        this.notifyDataSetChanged()

        if (listener != null) {
            listener!!.onCellTaped(mCustomListInfoWrappers[inNewPosition].customListData)
        }

        var datas = ArrayList<CustomListData>()
        for (infoWrapper in mCustomListInfoWrappers) {
            datas.add(infoWrapper.customListData!!)
        }
        // Taken before Swap sets mOldPos back to -1, so the scroll still targets the row just
        // selected.
        var tmpIndex = mOldPos
        Swap(datas)
        recyclerView.scrollToPosition(tmpIndex)
    }

    /**
     * Posts notifyDataSetChanged through execOnMainThread twice, so callers on any thread can use
     * it.
     */
    fun RefreshRecyclerView() {
        ViewControllerUtility.execOnMainThread {
            this.notifyDataSetChanged()
        }
        ViewControllerUtility.execOnMainThread {
            this.notifyDataSetChanged()
        }
    }

    //--------------------------------------------------
    // Action
    //--------------------------------------------------
    private fun IsHeader(inPos: Int): Boolean {
        // A wrapper with no data, or with an initial other than DEFAULT_INITIAL, counts as a
        // header.
        val data = mCustomListInfoWrappers[inPos].customListData
        return data == null || data!!.mInitial != DEFAULT_INITIAL
    }

    override fun getItemCount(): Int {
        return mCustomListInfoWrappers.size
    }

    /**
     * The view type returned here is what onCreateViewHolder receives to choose a layout.
     */
    override fun getItemViewType(inPos: Int): Int {
        return if (IsHeader(inPos)) LAYOUT_HEADER else LAYOUT_SONG
    }

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder.
     */
    companion object {
        private val LAYOUT_SONG = 0
        private val LAYOUT_HEADER = 1
    }
}
