/*
 * Binds the views of the fragment_practice_land_alt layout to typed, non-null fields so callers
 * can reach each control without doing their own lookups. Either inflate overload creates the
 * layout and hands its root to bind. bind looks up every required id in a fixed order, wraps the
 * view with id waveform in its own WaveformBinding, and passes everything to the private
 * constructor. If any id is absent, bind throws instead of returning a partly filled object, so
 * every instance that exists has all its fields set. getRoot returns the same ConstraintLayout
 * that bind received.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daasuu.bl.BubbleLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentPracticeLandAltBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind also passes the same object as
   * Practice, so both fields refer to one instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind takes it as the root view itself, cast to ConstraintLayout, so it is
   * the same instance as rootView.
   */
  @NonNull
  public final ConstraintLayout Practice;

  @NonNull
  public final ImageView arrowButton;

  @NonNull
  public final CircleImageView artWorkImage;

  @NonNull
  public final ProgressBar asyncProgress;

  @NonNull
  public final TextView clickComment;

  @NonNull
  public final ImageButton clickMinusButton;

  @NonNull
  public final ImageButton clickPlusButton;

  @NonNull
  public final BubbleLayout clickPopup;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final TextView firstComment;

  @NonNull
  public final BubbleLayout firstPopup;

  @NonNull
  public final ConstraintLayout frameLayoutSongView;

  @NonNull
  public final FrameLayout frameLayoutWaveView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageButton ivAnalysis;

  @NonNull
  public final ImageButton ivResetStretch;

  @NonNull
  public final ImageView ivRewind;

  @NonNull
  public final ImageView ivRewind2sec;

  @NonNull
  public final ConstraintLayout layoutSongParams;

  @NonNull
  public final ImageView musicVolImage;

  @NonNull
  public final FrameLayout popClickID;

  @NonNull
  public final FrameLayout popID;

  @NonNull
  public final TextView precountTimeTxt;

  @NonNull
  public final SeekBar sbClickVol;

  @NonNull
  public final SeekBar sbSongVol;

  @NonNull
  public final SeekBar sbStretch;

  @NonNull
  public final ImageButton songVolMinusButton;

  @NonNull
  public final ImageButton songVolPlusButton;

  @NonNull
  public final ImageButton tbAbRepert;

  @NonNull
  public final ImageButton tbClick;

  @NonNull
  public final ImageButton tbPracticePlay;

  @NonNull
  public final ImageButton tbPrecount;

  @NonNull
  public final FrameLayout tbPrecountFrame;

  @NonNull
  public final ImageButton tbShiftClick;

  @NonNull
  public final ImageButton tempoSdMinus;

  @NonNull
  public final ImageButton tempoSdPlus;

  @NonNull
  public final TextView textViewArtist;

  @NonNull
  public final TextView textViewSongTitle;

  @NonNull
  public final TextView textViewSongTitleBg;

  @NonNull
  public final TextView textViewStartRec;

  @NonNull
  public final TextView textViewTitlePractice;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvTempo;

  /**
   * Holds a nested binding rather than the view with id waveform; bind builds it with
   * WaveformBinding.bind from the view it finds.
   */
  @NonNull
  public final WaveformBinding waveform;

  @NonNull
  public final LinearLayout waveformLayout;

  /**
   * Private, so bind is the only way to build an instance. It only stores references and does no
   * checks, relying on bind having rejected every null beforehand. The argument order must match
   * the call in bind, because many parameters share a type and a swapped pair would still compile.
   */
  private FragmentPracticeLandAltBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout Practice, @NonNull ImageView arrowButton,
      @NonNull CircleImageView artWorkImage, @NonNull ProgressBar asyncProgress,
      @NonNull TextView clickComment, @NonNull ImageButton clickMinusButton,
      @NonNull ImageButton clickPlusButton, @NonNull BubbleLayout clickPopup,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull TextView firstComment,
      @NonNull BubbleLayout firstPopup, @NonNull ConstraintLayout frameLayoutSongView,
      @NonNull FrameLayout frameLayoutWaveView, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull ImageButton ivAnalysis,
      @NonNull ImageButton ivResetStretch, @NonNull ImageView ivRewind, @NonNull ImageView ivRewind2sec,
      @NonNull ConstraintLayout layoutSongParams, @NonNull ImageView musicVolImage,
      @NonNull FrameLayout popClickID, @NonNull FrameLayout popID,
      @NonNull TextView precountTimeTxt, @NonNull SeekBar sbClickVol, @NonNull SeekBar sbSongVol,
      @NonNull SeekBar sbStretch, @NonNull ImageButton songVolMinusButton,
      @NonNull ImageButton songVolPlusButton, @NonNull ImageButton tbAbRepert,
      @NonNull ImageButton tbClick, @NonNull ImageButton tbPracticePlay,
      @NonNull ImageButton tbPrecount, @NonNull FrameLayout tbPrecountFrame,
      @NonNull ImageButton tbShiftClick, @NonNull ImageButton tempoSdMinus,
      @NonNull ImageButton tempoSdPlus, @NonNull TextView textViewArtist,
      @NonNull TextView textViewSongTitle, @NonNull TextView textViewSongTitleBg,
      @NonNull TextView textViewStartRec, @NonNull TextView textViewTitlePractice,
      @NonNull ConstraintLayout topBar, @NonNull TextView tvTempo, @NonNull WaveformBinding waveform,
      @NonNull LinearLayout waveformLayout) {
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
   * Satisfies ViewBinding with the layout's root, typed as ConstraintLayout rather than plain View
   * so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached layout: it passes no parent and attachToParent false, so the root gets
   * no layout params from a parent and is not added anywhere, and the caller must attach getRoot
   * itself.
   */
  @NonNull
  public static FragmentPracticeLandAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPracticeLandAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so LayoutInflater can build the root's layout params from it, but always with
    // attachToRoot false. That way inflate returns the layout root itself rather than the parent,
    // and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_practice_land_alt, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after any attach, so a missing id throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPracticeLandAltBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup; it is set before each findViewById so that after a break
    // it names exactly the view that was missing.
    int id;
    // Labeled block used as an early exit: any failed lookup breaks out to the throw below, and
    // only a run where every check passes reaches the return inside.
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-id message.
      ConstraintLayout Practice = (ConstraintLayout) rootView;

      id = R.id.arrow_button;
      // findViewById searches the root and all its descendants, so the view may sit at any depth.
      // The order of checks decides which id is reported when several are missing; here
      // arrow_button is checked first.
      ImageView arrowButton = rootView.findViewById(id);
      if (arrowButton == null) {
        break missingId;
      }

      id = R.id.art_work_image;
      // findViewById is generic, so this assignment casts; if art_work_image exists but is not a
      // CircleImageView, this throws ClassCastException instead of breaking out.
      CircleImageView artWorkImage = rootView.findViewById(id);
      if (artWorkImage == null) {
        break missingId;
      }

      id = R.id.async_progress;
      ProgressBar asyncProgress = rootView.findViewById(id);
      if (asyncProgress == null) {
        break missingId;
      }

      id = R.id.clickComment;
      TextView clickComment = rootView.findViewById(id);
      if (clickComment == null) {
        break missingId;
      }

      id = R.id.click_minus_button;
      ImageButton clickMinusButton = rootView.findViewById(id);
      if (clickMinusButton == null) {
        break missingId;
      }

      id = R.id.click_plus_button;
      ImageButton clickPlusButton = rootView.findViewById(id);
      if (clickPlusButton == null) {
        break missingId;
      }

      id = R.id.clickPopup;
      BubbleLayout clickPopup = rootView.findViewById(id);
      if (clickPopup == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      // Declared as plain View, so any view class is accepted for the divider ids and only their
      // presence is checked.
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.firstComment;
      TextView firstComment = rootView.findViewById(id);
      if (firstComment == null) {
        break missingId;
      }

      id = R.id.firstPopup;
      BubbleLayout firstPopup = rootView.findViewById(id);
      if (firstPopup == null) {
        break missingId;
      }

      id = R.id.frameLayout_song_view;
      ConstraintLayout frameLayoutSongView = rootView.findViewById(id);
      if (frameLayoutSongView == null) {
        break missingId;
      }

      id = R.id.frameLayout_wave_view;
      FrameLayout frameLayoutWaveView = rootView.findViewById(id);
      if (frameLayoutWaveView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.iv_analysis;
      ImageButton ivAnalysis = rootView.findViewById(id);
      if (ivAnalysis == null) {
        break missingId;
      }

      id = R.id.iv_resetStretch;
      ImageButton ivResetStretch = rootView.findViewById(id);
      if (ivResetStretch == null) {
        break missingId;
      }

      id = R.id.iv_rewind;
      ImageView ivRewind = rootView.findViewById(id);
      if (ivRewind == null) {
        break missingId;
      }

      id = R.id.iv_rewind2sec;
      ImageView ivRewind2sec = rootView.findViewById(id);
      if (ivRewind2sec == null) {
        break missingId;
      }

      id = R.id.layout_song_params;
      ConstraintLayout layoutSongParams = rootView.findViewById(id);
      if (layoutSongParams == null) {
        break missingId;
      }

      id = R.id.music_vol_image;
      ImageView musicVolImage = rootView.findViewById(id);
      if (musicVolImage == null) {
        break missingId;
      }

      id = R.id.popClickID;
      FrameLayout popClickID = rootView.findViewById(id);
      if (popClickID == null) {
        break missingId;
      }

      id = R.id.popID;
      FrameLayout popID = rootView.findViewById(id);
      if (popID == null) {
        break missingId;
      }

      id = R.id.precount_time_txt;
      TextView precountTimeTxt = rootView.findViewById(id);
      if (precountTimeTxt == null) {
        break missingId;
      }

      id = R.id.sb_clickVol;
      SeekBar sbClickVol = rootView.findViewById(id);
      if (sbClickVol == null) {
        break missingId;
      }

      id = R.id.sb_songVol;
      SeekBar sbSongVol = rootView.findViewById(id);
      if (sbSongVol == null) {
        break missingId;
      }

      id = R.id.sb_stretch;
      SeekBar sbStretch = rootView.findViewById(id);
      if (sbStretch == null) {
        break missingId;
      }

      id = R.id.song_vol_minus_button;
      ImageButton songVolMinusButton = rootView.findViewById(id);
      if (songVolMinusButton == null) {
        break missingId;
      }

      id = R.id.song_vol_plus_button;
      ImageButton songVolPlusButton = rootView.findViewById(id);
      if (songVolPlusButton == null) {
        break missingId;
      }

      id = R.id.tb_abRepert;
      ImageButton tbAbRepert = rootView.findViewById(id);
      if (tbAbRepert == null) {
        break missingId;
      }

      id = R.id.tb_click;
      ImageButton tbClick = rootView.findViewById(id);
      if (tbClick == null) {
        break missingId;
      }

      id = R.id.tb_practicePlay;
      ImageButton tbPracticePlay = rootView.findViewById(id);
      if (tbPracticePlay == null) {
        break missingId;
      }

      id = R.id.tb_precount;
      ImageButton tbPrecount = rootView.findViewById(id);
      if (tbPrecount == null) {
        break missingId;
      }

      id = R.id.tb_precount_frame;
      FrameLayout tbPrecountFrame = rootView.findViewById(id);
      if (tbPrecountFrame == null) {
        break missingId;
      }

      id = R.id.tb_shiftClick;
      ImageButton tbShiftClick = rootView.findViewById(id);
      if (tbShiftClick == null) {
        break missingId;
      }

      id = R.id.tempo_sd_minus;
      ImageButton tempoSdMinus = rootView.findViewById(id);
      if (tempoSdMinus == null) {
        break missingId;
      }

      id = R.id.tempo_sd_plus;
      ImageButton tempoSdPlus = rootView.findViewById(id);
      if (tempoSdPlus == null) {
        break missingId;
      }

      id = R.id.textView_artist;
      TextView textViewArtist = rootView.findViewById(id);
      if (textViewArtist == null) {
        break missingId;
      }

      id = R.id.textView_SongTitle;
      TextView textViewSongTitle = rootView.findViewById(id);
      if (textViewSongTitle == null) {
        break missingId;
      }

      id = R.id.textView_SongTitle_bg;
      TextView textViewSongTitleBg = rootView.findViewById(id);
      if (textViewSongTitleBg == null) {
        break missingId;
      }

      id = R.id.textView_StartRec;
      TextView textViewStartRec = rootView.findViewById(id);
      if (textViewStartRec == null) {
        break missingId;
      }

      id = R.id.textView_titlePractice;
      TextView textViewTitlePractice = rootView.findViewById(id);
      if (textViewTitlePractice == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_tempo;
      TextView tvTempo = rootView.findViewById(id);
      if (tvTempo == null) {
        break missingId;
      }

      // Found as a plain View because only its presence is checked here; typed access comes from
      // the nested binding built next.
      id = R.id.waveform;
      View waveform = rootView.findViewById(id);
      if (waveform == null) {
        break missingId;
      }
      // Runs before waveform_layout is checked, so the nested binding is built even when that
      // later lookup fails and the method throws.
      WaveformBinding binding_waveform = WaveformBinding.bind(waveform);

      id = R.id.waveform_layout;
      LinearLayout waveformLayout = rootView.findViewById(id);
      if (waveformLayout == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast again for the rootView argument
      // and also passed as Practice, giving two fields for one object.
      return new FragmentPracticeLandAltBinding((ConstraintLayout) rootView, Practice, arrowButton,
          artWorkImage, asyncProgress, clickComment, clickMinusButton, clickPlusButton, clickPopup,
          dividerBottom, dividerTop, firstComment, firstPopup, frameLayoutSongView,
          frameLayoutWaveView, imageView, imageView2, ivAnalysis, ivResetStretch, ivRewind,
          ivRewind2sec, layoutSongParams, musicVolImage, popClickID, popID, precountTimeTxt,
          sbClickVol, sbSongVol, sbStretch, songVolMinusButton, songVolPlusButton, tbAbRepert,
          tbClick, tbPracticePlay, tbPrecount, tbPrecountFrame, tbShiftClick, tempoSdMinus,
          tempoSdPlus, textViewArtist, textViewSongTitle, textViewSongTitleBg, textViewStartRec,
          textViewTitlePractice, topBar, tvTempo, binding_waveform, waveformLayout);
    }
    // Reached only through a break, and turns the numeric id into its full resource name for the
    // message. Example: if tb_click were absent, every earlier lookup passes, id is left at
    // R.id.tb_click, and the message ends with id/tb_click.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking a required view fails at bind time
    // rather than at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
