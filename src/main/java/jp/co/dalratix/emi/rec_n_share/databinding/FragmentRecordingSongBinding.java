/*
 * Holds references to eight child views of fragment_recording_song and to its ConstraintLayout
 * root. inflate inflates the layout detached, adds it to the parent only on request, and then
 * hands it to bind. bind looks up each view by id in a fixed order. If every view is found, it
 * builds the binding. At the first missing view, it throws NullPointerException naming that id's
 * resource.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.view.SoundOnlyWaveView;

/**
 * View binding for the fragment_recording_song layout.
 */
public final class FragmentRecordingSongBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ConstraintLayout, so a root of any other class throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView countDownSong;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView endButtonSong;

  @NonNull
  public final ImageView flameMaskSong;

  @NonNull
  public final TextView textViewTitleRecording;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final SoundOnlyWaveView waveformSound;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentRecordingSongBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView countDownSong, @NonNull View dividerBottom,
      @NonNull View dividerTop, @NonNull ImageView endButtonSong, @NonNull ImageView flameMaskSong,
      @NonNull TextView textViewTitleRecording, @NonNull ConstraintLayout topBar,
      @NonNull SoundOnlyWaveView waveformSound) {
    this.rootView = rootView;
    this.countDownSong = countDownSong;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.endButtonSong = endButtonSong;
    this.flameMaskSong = flameMaskSong;
    this.textViewTitleRecording = textViewTitleRecording;
    this.topBar = topBar;
    this.waveformSound = waveformSound;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingSongBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the returned root is detached and belongs to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The parent is passed only so layout params can be generated for
    // it. If attachToParent is true with a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_recording_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingSongBinding bind(@NonNull View rootView) {
    // Holds the id most recently tried, so the error path after the block can name the view that
    // was not found.
    int id;
    // A break anywhere in this labeled block skips the return and falls through to the throw
    // below.
    missingId: {
      id = R.id.countDown_song;
      AppCompatTextView countDownSong = (AppCompatTextView) rootView.findViewById(id);
      if (countDownSong == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = rootView.findViewById(id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = rootView.findViewById(id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.end_button_song;
      ImageView endButtonSong = (ImageView) rootView.findViewById(id);
      if (endButtonSong == null) {
        break missingId;
      }

      id = R.id.flame_mask_song;
      ImageView flameMaskSong = (ImageView) rootView.findViewById(id);
      if (flameMaskSong == null) {
        break missingId;
      }

      id = R.id.textView_titleRecording;
      TextView textViewTitleRecording = (TextView) rootView.findViewById(id);
      if (textViewTitleRecording == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = (ConstraintLayout) rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      // A literal id is looked up exactly like the R.id constants above it.
      id = 2131362542;
      SoundOnlyWaveView waveformSound = (SoundOnlyWaveView) rootView.findViewById(id);
      if (waveformSound == null) {
        break missingId;
      }

      return new FragmentRecordingSongBinding((ConstraintLayout) rootView, countDownSong,
          dividerBottom, dividerTop, endButtonSong, flameMaskSong, textViewTitleRecording, topBar,
          waveformSound);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
