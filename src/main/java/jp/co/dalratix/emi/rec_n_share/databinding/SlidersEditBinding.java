/*
 * Collects the views of the sliders_edit layout, which come in parallel audio and music sets:
 * icons, minus and plus buttons, offset buttons and text, timing and volume SeekBars, and the
 * ConstraintLayouts that group them. inflate creates the tree and bind resolves the children by ID
 * in a fixed order. bind stops at the first absent child with a NullPointerException that names
 * it. On success the private constructor sets all 27 public fields once; they are final and
 * non-null, so a binding stays tied to the single tree it was built from.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class SlidersEditBinding implements ViewBinding {
  /**
   * Same object as slidersLayout: bind casts the one root view and passes it for both constructor
   * parameters.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView audioIcon;

  @NonNull
  public final ImageView audioIcon2;

  @NonNull
  public final ImageButton audioMinus;

  @NonNull
  public final ImageButton audioOffsetMinus;

  @NonNull
  public final ImageButton audioOffsetPlus;

  @NonNull
  public final ImageButton audioPlus;

  @NonNull
  public final ConstraintLayout audioTimingLayout;

  @NonNull
  public final ConstraintLayout audioVolumeLayout;

  @NonNull
  public final ImageView musicIcon;

  @NonNull
  public final ImageView musicIcon2;

  @NonNull
  public final ImageButton musicMinus;

  @NonNull
  public final ImageButton musicOffsetMinus;

  @NonNull
  public final ImageButton musicOffsetPlus;

  @NonNull
  public final ImageButton musicPlus;

  @NonNull
  public final ConstraintLayout musicTimingLayout;

  @NonNull
  public final ConstraintLayout musicVolumeLayout;

  @NonNull
  public final TextView offsetTextAudio;

  @NonNull
  public final TextView offsetTextMusic;

  /**
   * Not looked up by ID; this is the root cast to ConstraintLayout, so it and getRoot return the
   * same view.
   */
  @NonNull
  public final ConstraintLayout slidersLayout;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final SeekBar timingSliderAudio;

  @NonNull
  public final SeekBar timingSliderMusic;

  @NonNull
  public final ConstraintLayout timingSlidersLayout;

  @NonNull
  public final SeekBar volumeAudio;

  @NonNull
  public final SeekBar volumeMusic;

  @NonNull
  public final ConstraintLayout volumeSlidersLayout;

  /**
   * Parameter order matches both the field declarations and the argument list in bind. Because
   * many parameters share a type, swapping two ImageButton or SeekBar arguments would still
   * compile and silently bind the wrong views.
   */
  private SlidersEditBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView audioIcon,
      @NonNull ImageView audioIcon2, @NonNull ImageButton audioMinus,
      @NonNull ImageButton audioOffsetMinus, @NonNull ImageButton audioOffsetPlus,
      @NonNull ImageButton audioPlus, @NonNull ConstraintLayout audioTimingLayout,
      @NonNull ConstraintLayout audioVolumeLayout, @NonNull ImageView musicIcon,
      @NonNull ImageView musicIcon2, @NonNull ImageButton musicMinus,
      @NonNull ImageButton musicOffsetMinus, @NonNull ImageButton musicOffsetPlus,
      @NonNull ImageButton musicPlus, @NonNull ConstraintLayout musicTimingLayout,
      @NonNull ConstraintLayout musicVolumeLayout, @NonNull TextView offsetTextAudio,
      @NonNull TextView offsetTextMusic, @NonNull ConstraintLayout slidersLayout,
      @NonNull TextView textView5, @NonNull TextView textView7, @NonNull SeekBar timingSliderAudio,
      @NonNull SeekBar timingSliderMusic, @NonNull ConstraintLayout timingSlidersLayout,
      @NonNull SeekBar volumeAudio, @NonNull SeekBar volumeMusic,
      @NonNull ConstraintLayout volumeSlidersLayout) {
    this.rootView = rootView;
    this.audioIcon = audioIcon;
    this.audioIcon2 = audioIcon2;
    this.audioMinus = audioMinus;
    this.audioOffsetMinus = audioOffsetMinus;
    this.audioOffsetPlus = audioOffsetPlus;
    this.audioPlus = audioPlus;
    this.audioTimingLayout = audioTimingLayout;
    this.audioVolumeLayout = audioVolumeLayout;
    this.musicIcon = musicIcon;
    this.musicIcon2 = musicIcon2;
    this.musicMinus = musicMinus;
    this.musicOffsetMinus = musicOffsetMinus;
    this.musicOffsetPlus = musicOffsetPlus;
    this.musicPlus = musicPlus;
    this.musicTimingLayout = musicTimingLayout;
    this.musicVolumeLayout = musicVolumeLayout;
    this.offsetTextAudio = offsetTextAudio;
    this.offsetTextMusic = offsetTextMusic;
    this.slidersLayout = slidersLayout;
    this.textView5 = textView5;
    this.textView7 = textView7;
    this.timingSliderAudio = timingSliderAudio;
    this.timingSliderMusic = timingSliderMusic;
    this.timingSlidersLayout = timingSlidersLayout;
    this.volumeAudio = volumeAudio;
    this.volumeMusic = volumeMusic;
    this.volumeSlidersLayout = volumeSlidersLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidersEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes produce no layout params and the
    // view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidersEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced false because inflating with attach true would return the parent, not the
    // new root that bind needs; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.sliders_edit, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidersEditBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so on break it holds the ID that was not found. The 26
    // lookups run in the order below, so when several views are absent only the earliest is
    // reported, and a later one surfaces only after the earlier ones exist.
    missingId: {
      id = R.id.audio_icon;
      // findViewById checks rootView itself and then its descendants. The result is assigned as an
      // ImageView, so a view of another class carrying this ID throws ClassCastException here
      // instead of breaking out.
      ImageView audioIcon = rootView.findViewById(id);
      if (audioIcon == null) {
        break missingId;
      }

      id = R.id.audio_icon2;
      ImageView audioIcon2 = rootView.findViewById(id);
      if (audioIcon2 == null) {
        break missingId;
      }

      id = R.id.audio_minus;
      ImageButton audioMinus = rootView.findViewById(id);
      if (audioMinus == null) {
        break missingId;
      }

      id = R.id.audio_offset_minus;
      ImageButton audioOffsetMinus = rootView.findViewById(id);
      if (audioOffsetMinus == null) {
        break missingId;
      }

      id = R.id.audio_offset_plus;
      ImageButton audioOffsetPlus = rootView.findViewById(id);
      if (audioOffsetPlus == null) {
        break missingId;
      }

      id = R.id.audio_plus;
      ImageButton audioPlus = rootView.findViewById(id);
      if (audioPlus == null) {
        break missingId;
      }

      id = R.id.audio_timing_layout;
      ConstraintLayout audioTimingLayout = rootView.findViewById(id);
      if (audioTimingLayout == null) {
        break missingId;
      }

      id = R.id.audio_volume_layout;
      ConstraintLayout audioVolumeLayout = rootView.findViewById(id);
      if (audioVolumeLayout == null) {
        break missingId;
      }

      id = R.id.music_icon;
      ImageView musicIcon = rootView.findViewById(id);
      if (musicIcon == null) {
        break missingId;
      }

      id = R.id.music_icon2;
      ImageView musicIcon2 = rootView.findViewById(id);
      if (musicIcon2 == null) {
        break missingId;
      }

      id = R.id.music_minus;
      ImageButton musicMinus = rootView.findViewById(id);
      if (musicMinus == null) {
        break missingId;
      }

      id = R.id.music_offset_minus;
      ImageButton musicOffsetMinus = rootView.findViewById(id);
      if (musicOffsetMinus == null) {
        break missingId;
      }

      id = R.id.music_offset_plus;
      ImageButton musicOffsetPlus = rootView.findViewById(id);
      if (musicOffsetPlus == null) {
        break missingId;
      }

      id = R.id.music_plus;
      ImageButton musicPlus = rootView.findViewById(id);
      if (musicPlus == null) {
        break missingId;
      }

      id = R.id.music_timing_layout;
      ConstraintLayout musicTimingLayout = rootView.findViewById(id);
      if (musicTimingLayout == null) {
        break missingId;
      }

      id = R.id.music_volume_layout;
      ConstraintLayout musicVolumeLayout = rootView.findViewById(id);
      if (musicVolumeLayout == null) {
        break missingId;
      }

      id = R.id.offset_text_audio;
      TextView offsetTextAudio = rootView.findViewById(id);
      if (offsetTextAudio == null) {
        break missingId;
      }

      id = R.id.offset_text_music;
      TextView offsetTextMusic = rootView.findViewById(id);
      if (offsetTextMusic == null) {
        break missingId;
      }

      // Unlike the other fields this takes no lookup: the root itself is cast. A root that is not
      // a ConstraintLayout throws ClassCastException here, and only once the first 18 lookups have
      // succeeded.
      ConstraintLayout slidersLayout = (ConstraintLayout) rootView;

      // The remaining 8 lookups run only after that cast, so a wrong root type is reported before
      // any of these IDs are checked.
      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = rootView.findViewById(id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.timing_slider_audio;
      SeekBar timingSliderAudio = rootView.findViewById(id);
      if (timingSliderAudio == null) {
        break missingId;
      }

      id = R.id.timing_slider_music;
      SeekBar timingSliderMusic = rootView.findViewById(id);
      if (timingSliderMusic == null) {
        break missingId;
      }

      id = R.id.timing_sliders_layout;
      ConstraintLayout timingSlidersLayout = rootView.findViewById(id);
      if (timingSlidersLayout == null) {
        break missingId;
      }

      id = R.id.volume_audio;
      SeekBar volumeAudio = rootView.findViewById(id);
      if (volumeAudio == null) {
        break missingId;
      }

      id = R.id.volume_music;
      SeekBar volumeMusic = rootView.findViewById(id);
      if (volumeMusic == null) {
        break missingId;
      }

      id = R.id.volume_sliders_layout;
      ConstraintLayout volumeSlidersLayout = rootView.findViewById(id);
      if (volumeSlidersLayout == null) {
        break missingId;
      }

      // The first argument casts rootView again; it is the same object already held in
      // slidersLayout, so both fields end up referring to one view.
      return new SlidersEditBinding((ConstraintLayout) rootView, audioIcon, audioIcon2, audioMinus,
          audioOffsetMinus, audioOffsetPlus, audioPlus, audioTimingLayout, audioVolumeLayout,
          musicIcon, musicIcon2, musicMinus, musicOffsetMinus, musicOffsetPlus, musicPlus,
          musicTimingLayout, musicVolumeLayout, offsetTextAudio, offsetTextMusic, slidersLayout,
          textView5, textView7, timingSliderAudio, timingSliderMusic, timingSlidersLayout,
          volumeAudio, volumeMusic, volumeSlidersLayout);
    }
    // Reached only through a break; getResourceName renders the integer ID as package:type/name,
    // so the message identifies the view by its layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
