/*
 * Holds the single PracticeWaveformView from the waveform layout, through the same
 * inflate-then-bind flow. bind returns a holder only if that view is found, and otherwise throws
 * with its resource name.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.view.PracticeWaveformView;

public final class WaveformBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PracticeWaveformView waveformModelPractice;

  private WaveformBinding(@NonNull ConstraintLayout rootView,
      @NonNull PracticeWaveformView waveformModelPractice) {
    this.rootView = rootView;
    this.waveformModelPractice = waveformModelPractice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaveformBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaveformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the layout root as the returned view, and the parent is added to
    // separately only when asked; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.waveform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaveformBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the ID to report.
    int id;
    // Only one ID is checked, so the error can only name waveformModelPractice.
    missingId: {
      id = R.id.waveformModelPractice;
      PracticeWaveformView waveformModelPractice = rootView.findViewById(id);
      if (waveformModelPractice == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new WaveformBinding((ConstraintLayout) rootView, waveformModelPractice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
