/*
 * Binds the views of the fragment_practice layout to typed final fields so callers can reach them
 * without repeated lookups. Callers enter through one of the two inflate methods, which inflate
 * the layout and pass its root to bind, or call bind directly on a root that is already inflated.
 * bind looks up each view by resource ID in a fixed order inside a labeled block. The first
 * required view that is missing stops the search and becomes a NullPointerException naming that
 * ID. The waveform entry is a nested WaveformBinding built from the included layout's root, and
 * getRoot returns the same root view that bind received.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daasuu.bl.BubbleLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

/**
 * Every field is final and assigned once in the private constructor, so an instance only ever
 * reflects the views that were found when bind ran; later changes to the view tree are not picked
 * up.
 */
public final
class FragmentPracticeBinding
		implements ViewBinding
{

	/**
	 * bind fills this from the same cast root view it stores in rootView, so Practice and
	 * getRoot() refer to one object.
	 */
	public final ConstraintLayout Practice;

	// Optional view; may be null
	@Nullable
	public final ImageView arrowButton;

	public final CircleImageView artWorkImage;

	public final ProgressBar asyncProgress;

	public final TextView clickComment;

	public final ImageButton clickMinusButton;

	public final ImageButton clickPlusButton;

	public final BubbleLayout clickPopup;

	public final View dividerBottom;

	public final View dividerTop;

	public final TextView firstComment;

	public final BubbleLayout firstPopup;

	public final ConstraintLayout frameLayoutSongView;

	public final FrameLayout frameLayoutWaveView;

	public final ImageView imageView;

	public final ImageView imageView2;

	public final ImageButton ivAnalysis;

	public final ImageButton ivResetStretch;

	public final ImageView ivRewind;

	public final ImageView ivRewind2sec;

	public final ConstraintLayout layoutSongParams;

	public final ImageView musicVolImage;

	public final FrameLayout popClickID;

	public final FrameLayout popID;

	public final TextView precountTimeTxt;

	public final SeekBar sbClickVol;

	public final SeekBar sbSongVol;

	public final SeekBar sbStretch;

	public final ImageButton songVolMinusButton;

	public final ImageButton songVolPlusButton;

	public final ImageButton tbAbRepert;

	public final ImageButton tbClick;

	public final ImageButton tbPracticePlay;

	public final ImageButton tbPrecount;

	public final FrameLayout tbPrecountFrame;

	public final ImageButton tbShiftClick;

	public final ImageButton tempoSdMinus;

	public final ImageButton tempoSdPlus;

	public final AppCompatTextView textViewArtist;

	public final AppCompatTextView textViewSongTitle;

	public final TextView textViewSongTitleBg;

	public final TextView textViewStartRec;

	public final TextView textViewTitlePractice;

	public final ConstraintLayout topBar;

	public final TextView tvTempo;

	/**
	 * Holds a nested binding rather than a view; its own root is the view with ID waveform found
	 * inside this layout.
	 */
	public final WaveformBinding waveform;

	public final LinearLayout waveformLayout;

	/**
	 * Kept private and exposed only through getRoot, which satisfies the ViewBinding contract.
	 */
	private final ConstraintLayout rootView;

	/**
	 * Private, so the only way to obtain an instance is through bind, directly or via inflate,
	 * after all required lookups have succeeded.
	 */
	private FragmentPracticeBinding(
			@NonNull ConstraintLayout rootView,
			@NonNull ConstraintLayout Practice,
			@Nullable ImageView arrowButton,
			@NonNull CircleImageView artWorkImage,
			@NonNull ProgressBar asyncProgress,
			@NonNull TextView clickComment,
			@NonNull ImageButton clickMinusButton,
			@NonNull ImageButton clickPlusButton,
			@NonNull BubbleLayout clickPopup,
			@NonNull View dividerBottom,
			@NonNull View dividerTop,
			@NonNull TextView firstComment,
			@NonNull BubbleLayout firstPopup,
			@NonNull ConstraintLayout frameLayoutSongView,
			@NonNull FrameLayout frameLayoutWaveView,
			@NonNull ImageView imageView,
			@NonNull ImageView imageView2,
			@NonNull ImageButton ivAnalysis,
			@NonNull ImageButton ivResetStretch,
			@NonNull ImageView ivRewind,
			@NonNull ImageView ivRewind2sec,
			@NonNull ConstraintLayout layoutSongParams,
			@NonNull ImageView musicVolImage,
			@NonNull FrameLayout popClickID,
			@NonNull FrameLayout popID,
			@NonNull TextView precountTimeTxt,
			@NonNull SeekBar sbClickVol,
			@NonNull SeekBar sbSongVol,
			@NonNull SeekBar sbStretch,
			@NonNull ImageButton songVolMinusButton,
			@NonNull ImageButton songVolPlusButton,
			@NonNull ImageButton tbAbRepert,
			@NonNull ImageButton tbClick,
			@NonNull ImageButton tbPracticePlay,
			@NonNull ImageButton tbPrecount,
			@NonNull FrameLayout tbPrecountFrame,
			@NonNull ImageButton tbShiftClick,
			@NonNull ImageButton tempoSdMinus,
			@NonNull ImageButton tempoSdPlus,
			@NonNull AppCompatTextView textViewArtist,
			@NonNull AppCompatTextView textViewSongTitle,
			@NonNull TextView textViewSongTitleBg,
			@NonNull TextView textViewStartRec,
			@NonNull TextView textViewTitlePractice,
			@NonNull ConstraintLayout topBar,
			@NonNull TextView tvTempo,
			@NonNull WaveformBinding waveform,
			@NonNull LinearLayout waveformLayout)
	{
		// Plain field assignment with no checks; the non-null guarantees for the required views
		// come from the lookups in bind, not from this constructor.
		this.rootView = rootView;
		this.Practice = Practice;
		this.arrowButton = arrowButton;
		this.artWorkImage = artWorkImage;
		this.asyncProgress = asyncProgress;
		this.clickComment = clickComment;
		this.clickMinusButton = clickMinusButton;
		this.clickPlusButton = clickPlusButton;
		this.clickPopup = clickPopup;
		this.dividerBottom = dividerBottom;
		this.dividerTop = dividerTop;
		this.firstComment = firstComment;
		this.firstPopup = firstPopup;
		this.frameLayoutSongView = frameLayoutSongView;
		this.frameLayoutWaveView = frameLayoutWaveView;
		this.imageView = imageView;
		this.imageView2 = imageView2;
		this.ivAnalysis = ivAnalysis;
		this.ivResetStretch = ivResetStretch;
		this.ivRewind = ivRewind;
		this.ivRewind2sec = ivRewind2sec;
		this.layoutSongParams = layoutSongParams;
		this.musicVolImage = musicVolImage;
		this.popClickID = popClickID;
		this.popID = popID;
		this.precountTimeTxt = precountTimeTxt;
		this.sbClickVol = sbClickVol;
		this.sbSongVol = sbSongVol;
		this.sbStretch = sbStretch;
		this.songVolMinusButton = songVolMinusButton;
		this.songVolPlusButton = songVolPlusButton;
		this.tbAbRepert = tbAbRepert;
		this.tbClick = tbClick;
		this.tbPracticePlay = tbPracticePlay;
		this.tbPrecount = tbPrecount;
		this.tbPrecountFrame = tbPrecountFrame;
		this.tbShiftClick = tbShiftClick;
		this.tempoSdMinus = tempoSdMinus;
		this.tempoSdPlus = tempoSdPlus;
		this.textViewArtist = textViewArtist;
		this.textViewSongTitle = textViewSongTitle;
		this.textViewSongTitleBg = textViewSongTitleBg;
		this.textViewStartRec = textViewStartRec;
		this.textViewTitlePractice = textViewTitlePractice;
		this.topBar = topBar;
		this.tvTempo = tvTempo;
		this.waveform = waveform;
		this.waveformLayout = waveformLayout;
	}

	/**
	 * Delegates with a null parent and no attaching. With no parent, the inflater has nothing to
	 * build layout params against for the root element.
	 */
	@NonNull
	public static FragmentPracticeBinding inflate(
			@NonNull LayoutInflater inflater)
	{
		return inflate(inflater, null, false);
	}

	/**
	 * When attachToParent is true, parent must be non-null, because addView is called on it
	 * directly.
	 */
	@NonNull
	public static FragmentPracticeBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent)
	{
		// attachToRoot is always false here, even when attaching is requested. With true,
		// LayoutInflater would return the parent instead of the inflated root, and bind needs the
		// layout's own root. Passing parent still lets the inflater generate layout params for the
		// root from it.
		View root = inflater.inflate(R.layout.fragment_practice, parent, false);
		// Attaching happens only after inflation succeeds, and before bind runs; a missing view
		// therefore throws after the root has already been added to parent.
		if (attachToParent)
		{
			parent.addView(root);
		}
		// Whether or not it was attached, the inflated root is what gets bound, so getRoot on the
		// result always returns the layout's top-level view.
		return bind(root);
	}

	@NonNull
	public static FragmentPracticeBinding bind(
			@NonNull View rootView)
	{

		// The root of this layout must be a ConstraintLayout; any other view type makes this cast
		// throw ClassCastException before any lookup runs.
		ConstraintLayout Practice = (ConstraintLayout) rootView;
		// Before each required lookup, id is set to the ID being looked up. After a break it still
		// holds the ID of the view that was not found, and the error message is built from it.
		int id;
		// Any break out of this block skips the constructor call and falls through to the
		// exception below. The block is left normally only through the return.
		missingId:
		{
			// Looked up without a null check and without setting id, so a layout lacking
			// arrow_button still binds, and the field is simply null.
			ImageView arrowButton = rootView.findViewById(R.id.arrow_button);

			// First required lookup. For example, if art_work_image were absent, id would still
			// equal R.id.art_work_image at the break, and the thrown message would name that
			// resource.
			id = R.id.art_work_image;
			CircleImageView artWorkImage = rootView.findViewById(id);
			// Each required check below follows the same pattern. The order of these blocks
			// decides which ID is reported when several views are missing, because only the first
			// failure is seen.
			if (artWorkImage == null)
			{
				break missingId;
			}

			id = R.id.async_progress;
			ProgressBar asyncProgress = rootView.findViewById(id);
			if (asyncProgress == null)
			{
				break missingId;
			}

			id = R.id.clickComment;
			TextView clickComment = rootView.findViewById(id);
			if (clickComment == null)
			{
				break missingId;
			}

			id = R.id.click_minus_button;
			ImageButton clickMinusButton = rootView.findViewById(id);
			if (clickMinusButton == null)
			{
				break missingId;
			}

			id = R.id.click_plus_button;
			ImageButton clickPlusButton = rootView.findViewById(id);
			if (clickPlusButton == null)
			{
				break missingId;
			}

			id = R.id.clickPopup;
			BubbleLayout clickPopup = rootView.findViewById(id);
			if (clickPopup == null)
			{
				break missingId;
			}

			id = R.id.divider_bottom;
			View dividerBottom = rootView.findViewById(id);
			if (dividerBottom == null)
			{
				break missingId;
			}

			id = R.id.divider_top;
			View dividerTop = rootView.findViewById(id);
			if (dividerTop == null)
			{
				break missingId;
			}

			id = R.id.firstComment;
			TextView firstComment = rootView.findViewById(id);
			if (firstComment == null)
			{
				break missingId;
			}

			id = R.id.firstPopup;
			BubbleLayout firstPopup = rootView.findViewById(id);
			if (firstPopup == null)
			{
				break missingId;
			}

			// findViewById searches the root and all its descendants, so these views may sit at
			// any depth. If an ID occurs more than once, the first match in the tree is used.
			id = R.id.frameLayout_song_view;
			ConstraintLayout frameLayoutSongView = rootView.findViewById(id);
			if (frameLayoutSongView == null)
			{
				break missingId;
			}

			id = R.id.frameLayout_wave_view;
			FrameLayout frameLayoutWaveView = rootView.findViewById(id);
			if (frameLayoutWaveView == null)
			{
				break missingId;
			}

			id = R.id.imageView;
			ImageView imageView = rootView.findViewById(id);
			if (imageView == null)
			{
				break missingId;
			}

			id = R.id.imageView2;
			ImageView imageView2 = rootView.findViewById(id);
			if (imageView2 == null)
			{
				break missingId;
			}

			id = R.id.iv_analysis;
			ImageButton ivAnalysis = rootView.findViewById(id);
			if (ivAnalysis == null)
			{
				break missingId;
			}

			id = R.id.iv_resetStretch;
			ImageButton ivResetStretch = rootView.findViewById(id);
			if (ivResetStretch == null)
			{
				break missingId;
			}

			id = R.id.iv_rewind;
			ImageView ivRewind = rootView.findViewById(id);
			if (ivRewind == null)
			{
				break missingId;
			}

			id = R.id.iv_rewind2sec;
			ImageView ivRewind2sec = rootView.findViewById(id);
			if (ivRewind2sec == null)
			{
				break missingId;
			}

			id = R.id.layout_song_params;
			ConstraintLayout layoutSongParams = rootView.findViewById(id);
			if (layoutSongParams == null)
			{
				break missingId;
			}

			id = R.id.music_vol_image;
			ImageView musicVolImage = rootView.findViewById(id);
			if (musicVolImage == null)
			{
				break missingId;
			}

			id = R.id.popClickID;
			FrameLayout popClickID = rootView.findViewById(id);
			if (popClickID == null)
			{
				break missingId;
			}

			id = R.id.popID;
			FrameLayout popID = rootView.findViewById(id);
			if (popID == null)
			{
				break missingId;
			}

			id = R.id.precount_time_txt;
			TextView precountTimeTxt = rootView.findViewById(id);
			if (precountTimeTxt == null)
			{
				break missingId;
			}

			id = R.id.sb_clickVol;
			SeekBar sbClickVol = rootView.findViewById(id);
			if (sbClickVol == null)
			{
				break missingId;
			}

			id = R.id.sb_songVol;
			SeekBar sbSongVol = rootView.findViewById(id);
			if (sbSongVol == null)
			{
				break missingId;
			}

			id = R.id.sb_stretch;
			SeekBar sbStretch = rootView.findViewById(id);
			if (sbStretch == null)
			{
				break missingId;
			}

			id = R.id.song_vol_minus_button;
			ImageButton songVolMinusButton = rootView.findViewById(id);
			if (songVolMinusButton == null)
			{
				break missingId;
			}

			id = R.id.song_vol_plus_button;
			ImageButton songVolPlusButton = rootView.findViewById(id);
			if (songVolPlusButton == null)
			{
				break missingId;
			}

			id = R.id.tb_abRepert;
			ImageButton tbAbRepert = rootView.findViewById(id);
			if (tbAbRepert == null)
			{
				break missingId;
			}

			id = R.id.tb_click;
			ImageButton tbClick = rootView.findViewById(id);
			if (tbClick == null)
			{
				break missingId;
			}

			id = R.id.tb_practicePlay;
			ImageButton tbPracticePlay = rootView.findViewById(id);
			if (tbPracticePlay == null)
			{
				break missingId;
			}

			id = R.id.tb_precount;
			ImageButton tbPrecount = rootView.findViewById(id);
			if (tbPrecount == null)
			{
				break missingId;
			}

			id = R.id.tb_precount_frame;
			FrameLayout tbPrecountFrame = rootView.findViewById(id);
			if (tbPrecountFrame == null)
			{
				break missingId;
			}

			id = R.id.tb_shiftClick;
			ImageButton tbShiftClick = rootView.findViewById(id);
			if (tbShiftClick == null)
			{
				break missingId;
			}

			id = R.id.tempo_sd_minus;
			ImageButton tempoSdMinus = rootView.findViewById(id);
			if (tempoSdMinus == null)
			{
				break missingId;
			}

			id = R.id.tempo_sd_plus;
			ImageButton tempoSdPlus = rootView.findViewById(id);
			if (tempoSdPlus == null)
			{
				break missingId;
			}

			id = R.id.textView_artist;
			AppCompatTextView textViewArtist = rootView.findViewById(id);
			if (textViewArtist == null)
			{
				break missingId;
			}

			id = R.id.textView_SongTitle;
			AppCompatTextView textViewSongTitle = rootView.findViewById(id);
			if (textViewSongTitle == null)
			{
				break missingId;
			}

			id = R.id.textView_SongTitle_bg;
			TextView textViewSongTitleBg = rootView.findViewById(id);
			if (textViewSongTitleBg == null)
			{
				break missingId;
			}

			id = R.id.textView_StartRec;
			TextView textViewStartRec = rootView.findViewById(id);
			if (textViewStartRec == null)
			{
				break missingId;
			}

			id = R.id.textView_titlePractice;
			TextView textViewTitlePractice = rootView.findViewById(id);
			if (textViewTitlePractice == null)
			{
				break missingId;
			}

			id = R.id.top_bar;
			ConstraintLayout topBar = rootView.findViewById(id);
			if (topBar == null)
			{
				break missingId;
			}

			id = R.id.tv_tempo;
			TextView tvTempo = rootView.findViewById(id);
			if (tvTempo == null)
			{
				break missingId;
			}

			// The included layout is found as a plain View, since only its root carries this ID;
			// the typed children are reached through the nested binding built next.
			id = R.id.waveform;
			View waveform = rootView.findViewById(id);
			if (waveform == null)
			{
				break missingId;
			}
			// Runs only after the null check above, so WaveformBinding.bind always receives a
			// non-null root, and its own lookups happen before the remaining check for
			// waveform_layout.
			WaveformBinding binding_waveform = WaveformBinding.bind(waveform);

			// Last required lookup. Reaching the return below means every checked view was found,
			// which is why the constructor can take them as non-null.
			id = R.id.waveform_layout;
			LinearLayout waveformLayout = rootView.findViewById(id);
			if (waveformLayout == null)
			{
				break missingId;
			}

			// rootView is cast a second time for the private field; it is the same object already
			// held in Practice, so the two fields always alias.
			return new FragmentPracticeBinding((ConstraintLayout) rootView, Practice,
					arrowButton, artWorkImage, asyncProgress, clickComment, clickMinusButton,
					clickPlusButton, clickPopup, dividerBottom, dividerTop, firstComment,
					firstPopup, frameLayoutSongView, frameLayoutWaveView, imageView, imageView2,
					ivAnalysis, ivResetStretch, ivRewind, ivRewind2sec, layoutSongParams,
					musicVolImage, popClickID, popID, precountTimeTxt, sbClickVol, sbSongVol,
					sbStretch, songVolMinusButton, songVolPlusButton, tbAbRepert, tbClick,
					tbPracticePlay, tbPrecount, tbPrecountFrame, tbShiftClick, tempoSdMinus,
					tempoSdPlus, textViewArtist, textViewSongTitle, textViewSongTitleBg,
					textViewStartRec, textViewTitlePractice, topBar, tvTempo, binding_waveform,
					waveformLayout);
		}
		// Converts the numeric ID left in id into its full resource name, so the message
		// identifies the view by name rather than by number. The local name shadows the block
		// label, which is allowed because labels and variables use separate namespaces.
		String missingId = rootView.getResources().getResourceName(id);
		// A missing required view is reported as a NullPointerException, not a checked exception,
		// so callers of bind and of both inflate methods receive it unchecked, and no binding
		// object is returned.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	/**
	 * Returns the view bind was given, already cast to ConstraintLayout; for the inflate paths
	 * this is the freshly inflated top-level view, whether or not it was added to a parent.
	 */
	@Override
	@NonNull
	public ConstraintLayout getRoot()
	{
		return rootView;
	}
}
