/*
 * Binds the fragment_recorded layout: a root ConstraintLayout holding a top bar, two dividers, a
 * title TextView and a RecyclerView. inflate creates the tree and passes it to bind. bind takes
 * the root itself as the Recorded field and finds the other five views by ID, throwing on the
 * first one missing.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentRecordedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the very same object as rootView, because bind assigns the root to both; it is not a
   * separate child view.
   */
  @NonNull
  public final ConstraintLayout Recorded;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final RecyclerView recycleRecorded;

  @NonNull
  public final TextView textViewTitlePractice;

  @NonNull
  public final ConstraintLayout topBar;

  private FragmentRecordedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout Recorded, @NonNull View dividerBottom, @NonNull View dividerTop,
      @NonNull RecyclerView recycleRecorded, @NonNull TextView textViewTitlePractice,
      @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.Recorded = Recorded;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.recycleRecorded = recycleRecorded;
    this.textViewTitlePractice = textViewTitlePractice;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params come from the root's layout_ attributes and nothing is
    // attached; the caller adds the root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation so that bind receives the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_recorded, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordedBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // The root is used directly instead of being looked up, so no ID is checked for it; the cast
      // throws ClassCastException before any lookup if the root is not a ConstraintLayout.
      ConstraintLayout Recorded = (ConstraintLayout) rootView;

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

      id = R.id.recycle_recorded;
      RecyclerView recycleRecorded = rootView.findViewById(id);
      if (recycleRecorded == null) {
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

      // Reached only when all five lookups succeeded; the root appears twice in the call, once as
      // rootView and once as Recorded.
      return new FragmentRecordedBinding((ConstraintLayout) rootView, Recorded, dividerBottom,
          dividerTop, recycleRecorded, textViewTitlePractice, topBar);
    }
    // Converts the ID left in id to its resource name, so a missing textView_titlePractice yields
    // a message ending in id/textView_titlePractice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
