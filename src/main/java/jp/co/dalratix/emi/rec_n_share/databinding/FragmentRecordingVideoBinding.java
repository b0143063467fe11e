/*
 * Holds references to nine child views of fragment_recording_video, including the
 * AutoFitTextureView, together with its ConstraintLayout root. inflate creates the layout without
 * attaching it, adds it to the parent only when asked, and then calls bind. bind checks each
 * required id in a fixed sequence. Finding all of them yields a new binding. At the first view not
 * found, bind throws NullPointerException with that id's resource name.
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
import jp.co.dalratix.emi.rec_n_share.presenters.practice.recorder.AutoFitTextureView;

/**
 * View binding for the fragment_recording_video layout.
 */
public final class FragmentRecordingVideoBinding implements ViewBinding {
  /**
   * The view given to bind is cast to ConstraintLayout, so a root of another class fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoFitTextureView autoFitTextureViewnow;

  @NonNull
  public final AppCompatTextView countDown;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView endButton;

  @NonNull
  public final ImageView flameMask;

  @NonNull
  public final ImageView maskSemiTransparent;

  @NonNull
  public final TextView textViewTitleRecording;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Only bind can construct this class, and bind passes views it has already checked for null.
   */
  private FragmentRecordingVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoFitTextureView autoFitTextureViewnow, @NonNull AppCompatTextView countDown,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ImageView endButton,
      @NonNull ImageView flameMask, @NonNull ImageView maskSemiTransparent,
      @NonNull TextView textViewTitleRecording, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.autoFitTextureViewnow = autoFitTextureViewnow;
    this.countDown = countDown;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.endButton = endButton;
    this.flameMask = flameMask;
    this.maskSemiTransparent = maskSemiTransparent;
    this.textViewTitleRecording = textViewTitleRecording;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root comes back detached. Attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call. The parent only supplies layout params, and
    // attaching happens by hand below. A true flag with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_recording_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingVideoBinding bind(@NonNull View rootView) {
    // Records the last id looked up, so the exception after the labeled block reports the first
    // view that was missing.
    int id;
    // Any break out of this block bypasses the return and reaches the throw, so the lookups stop
    // at the first failure.
    missingId: {
      id = R.id.autoFitTextureViewnow;
      // Fails with ClassCastException if the view at this id is not an AutoFitTextureView.
      AutoFitTextureView autoFitTextureViewnow = (AutoFitTextureView) rootView.findViewById(id);
      if (autoFitTextureViewnow == null) {
        break missingId;
      }

      id = R.id.countDown;
      AppCompatTextView countDown = (AppCompatTextView) rootView.findViewById(id);
      if (countDown == null) {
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

      id = R.id.end_button;
      ImageView endButton = (ImageView) rootView.findViewById(id);
      if (endButton == null) {
        break missingId;
      }

      id = R.id.flame_mask;
      ImageView flameMask = (ImageView) rootView.findViewById(id);
      if (flameMask == null) {
        break missingId;
      }

      id = R.id.maskSemiTransparent;
      ImageView maskSemiTransparent = (ImageView) rootView.findViewById(id);
      if (maskSemiTransparent == null) {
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

      return new FragmentRecordingVideoBinding((ConstraintLayout) rootView, autoFitTextureViewnow,
          countDown, dividerBottom, dividerTop, endButton, flameMask, maskSemiTransparent,
          textViewTitleRecording, topBar);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
