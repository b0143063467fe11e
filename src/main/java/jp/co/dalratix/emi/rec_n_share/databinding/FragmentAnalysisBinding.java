/*
 * Binds the analysis screen's layout to typed final fields so callers reach each child view
 * without their own lookups. Either inflate overload builds the layout and hands its root to bind,
 * and bind can also be called directly on a tree already built from that layout. bind looks up
 * twenty-four child views in a fixed order and creates the object only when every one is found;
 * otherwise it throws, naming the first id that was absent. An instance holds nothing but these
 * references, and none of them can change after construction.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;
import jp.co.dalratix.emi.rec_n_share.presenters.view.CustomHorizonalScrollView;

/**
 * Only bind creates instances, through the private constructor, so holding one means every listed
 * view existed when it was made.
 */
public final class FragmentAnalysisBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed through getRoot as the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar anaProgress;

  @NonNull
  public final Button analyzeButton;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final FrameLayout frameLayoutAnalyze;

  @NonNull
  public final FrameLayout frameLayoutWave;

  @NonNull
  public final TextView maskAna;

  @NonNull
  public final View pincView;

  @NonNull
  public final FrameLayout progressLayoutAna;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatTextView textView28;

  @NonNull
  public final AppCompatTextView textView6;

  @NonNull
  public final TextView textView87;

  @NonNull
  public final TextView textView88;

  @NonNull
  public final TextView textViewTitleAnalyze;

  @NonNull
  public final ToggleButton toggleDouble;

  @NonNull
  public final ToggleButton toggleHalf;

  @NonNull
  public final ImageButton togglePlayStop;

  @NonNull
  public final ImageButton toggleRewind;

  @NonNull
  public final ToggleButton toggleSingle;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final Button tvCancelAnalysis;

  @NonNull
  public final View view;

  /**
   * Declared with an app-defined class, and bind assigns whatever view has this id, so the layout
   * must declare it as this class or a subclass.
   */
  @NonNull
  public final CustomHorizonalScrollView waveformScrollAna;

  /**
   * Does no checks of its own; bind has already confirmed that each argument is non-null before
   * calling it.
   */
  private FragmentAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar anaProgress, @NonNull Button analyzeButton,
      @NonNull View dividerBottom, @NonNull View dividerTop,
      @NonNull FrameLayout frameLayoutAnalyze, @NonNull FrameLayout frameLayoutWave,
      @NonNull TextView maskAna, @NonNull View pincView, @NonNull FrameLayout progressLayoutAna,
      @NonNull RadioGroup radioGroup, @NonNull AppCompatTextView textView28,
      @NonNull AppCompatTextView textView6, @NonNull TextView textView87, @NonNull TextView textView88,
      @NonNull TextView textViewTitleAnalyze, @NonNull ToggleButton toggleDouble,
      @NonNull ToggleButton toggleHalf, @NonNull ImageButton togglePlayStop,
      @NonNull ImageButton toggleRewind, @NonNull ToggleButton toggleSingle,
      @NonNull ConstraintLayout topBar, @NonNull Button tvCancelAnalysis, @NonNull View view,
      @NonNull CustomHorizonalScrollView waveformScrollAna) {
    this.rootView = rootView;
    this.anaProgress = anaProgress;
    this.analyzeButton = analyzeButton;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.frameLayoutAnalyze = frameLayoutAnalyze;
    this.frameLayoutWave = frameLayoutWave;
    this.maskAna = maskAna;
    this.pincView = pincView;
    this.progressLayoutAna = progressLayoutAna;
    this.radioGroup = radioGroup;
    this.textView28 = textView28;
    this.textView6 = textView6;
    this.textView87 = textView87;
    this.textView88 = textView88;
    this.textViewTitleAnalyze = textViewTitleAnalyze;
    this.toggleDouble = toggleDouble;
    this.toggleHalf = toggleHalf;
    this.togglePlayStop = togglePlayStop;
    this.toggleRewind = toggleRewind;
    this.toggleSingle = toggleSingle;
    this.topBar = topBar;
    this.tvCancelAnalysis = tvCancelAnalysis;
    this.view = view;
    this.waveformScrollAna = waveformScrollAna;
  }

  /**
   * Returns the exact view bind received, so the bound fields always belong to the tree this
   * method hands out.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static FragmentAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Hands parent to the inflater only so the root gets layout params that fit that container.
   * attachToRoot is always false so the inflater returns the layout root, which bind needs, and
   * attachment happens by hand below. When attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static FragmentAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes any tree built from this layout. Each findViewById searches the root and its
   * descendants, and the result is assigned to the declared widget type, so a view of another
   * class under a listed id raises ClassCastException, not the missing-view error.
   */
  @NonNull
  public static FragmentAnalysisBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The block ends with a return, so control reaches the code after it only through a break,
    // which means only when some lookup came back null.
    missingId: {
      // Order decides the message: if ana_progress and analyze_button are both absent, the first
      // break happens here and the error names ana_progress.
      id = R.id.ana_progress;
      ProgressBar anaProgress = rootView.findViewById(id);
      if (anaProgress == null) {
        break missingId;
      }

      id = R.id.analyze_button;
      Button analyzeButton = rootView.findViewById(id);
      if (analyzeButton == null) {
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

      id = R.id.frameLayout_analyze;
      FrameLayout frameLayoutAnalyze = rootView.findViewById(id);
      if (frameLayoutAnalyze == null) {
        break missingId;
      }

      id = R.id.frameLayout_Wave;
      FrameLayout frameLayoutWave = rootView.findViewById(id);
      if (frameLayoutWave == null) {
        break missingId;
      }

      id = R.id.mask_ana;
      TextView maskAna = rootView.findViewById(id);
      if (maskAna == null) {
        break missingId;
      }

      id = R.id.pinc_view;
      View pincView = rootView.findViewById(id);
      if (pincView == null) {
        break missingId;
      }

      id = R.id.progress_layout_ana;
      FrameLayout progressLayoutAna = rootView.findViewById(id);
      if (progressLayoutAna == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = rootView.findViewById(id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.textView28;
      AppCompatTextView textView28 = rootView.findViewById(id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView6;
      AppCompatTextView textView6 = rootView.findViewById(id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView87;
      TextView textView87 = rootView.findViewById(id);
      if (textView87 == null) {
        break missingId;
      }

      id = R.id.textView88;
      TextView textView88 = rootView.findViewById(id);
      if (textView88 == null) {
        break missingId;
      }

      id = R.id.textView_titleAnalyze;
      TextView textViewTitleAnalyze = rootView.findViewById(id);
      if (textViewTitleAnalyze == null) {
        break missingId;
      }

      id = R.id.toggle_double;
      ToggleButton toggleDouble = rootView.findViewById(id);
      if (toggleDouble == null) {
        break missingId;
      }

      id = R.id.toggle_half;
      ToggleButton toggleHalf = rootView.findViewById(id);
      if (toggleHalf == null) {
        break missingId;
      }

      id = R.id.toggle_play_stop;
      ImageButton togglePlayStop = rootView.findViewById(id);
      if (togglePlayStop == null) {
        break missingId;
      }

      id = R.id.toggle_rewind;
      ImageButton toggleRewind = rootView.findViewById(id);
      if (toggleRewind == null) {
        break missingId;
      }

      id = R.id.toggle_single;
      ToggleButton toggleSingle = rootView.findViewById(id);
      if (toggleSingle == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_cancelAnalysis;
      Button tvCancelAnalysis = rootView.findViewById(id);
      if (tvCancelAnalysis == null) {
        break missingId;
      }

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      id = R.id.waveform_scroll_ana;
      CustomHorizonalScrollView waveformScrollAna = rootView.findViewById(id);
      if (waveformScrollAna == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; a root of another class passes all twenty-four
      // lookups and then fails at this cast.
      return new FragmentAnalysisBinding((ConstraintLayout) rootView, anaProgress, analyzeButton,
          dividerBottom, dividerTop, frameLayoutAnalyze, frameLayoutWave, maskAna, pincView,
          progressLayoutAna, radioGroup, textView28, textView6, textView87, textView88,
          textViewTitleAnalyze, toggleDouble, toggleHalf, togglePlayStop, toggleRewind, toggleSingle,
          topBar, tvCancelAnalysis, view, waveformScrollAna);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // an entry such as id/toggle_half instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's non-null return promise, so it never returns a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
