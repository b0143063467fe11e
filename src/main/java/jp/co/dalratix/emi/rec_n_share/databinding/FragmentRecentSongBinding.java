/*
 * Gathers the eleven child views of the fragment_recent_song layout, among them a RecyclerView, a
 * ProgressBar with a ConstraintLayout Group and two Buttons, into one object of final fields.
 * inflate builds the layout and forwards the new root to bind, and bind can also be called alone
 * on an existing tree. bind looks up each view by ID in a fixed order and throws on the first one
 * it cannot find. As a result, a binding it returns never holds a null reference.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentRecentSongBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionbarTitleCategory;

  @NonNull
  public final Button backBtnRecent;

  @NonNull
  public final ImageView btArrowRecent;

  @NonNull
  public final Button cancelBtnRecent;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageButton mask3;

  @NonNull
  public final ProgressBar progressBar3;

  /**
   * A ConstraintLayout Group is a helper that sits in the hierarchy with its own ID, so it is
   * found by findViewById like any other view; changing its visibility applies to the views it
   * references.
   */
  @NonNull
  public final Group progressLayoutGroupRecent;

  @NonNull
  public final RecyclerView recycleRecent;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Only bind calls this constructor, after checking each argument for null, so every stored
   * reference is non-null.
   */
  private FragmentRecentSongBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionbarTitleCategory, @NonNull Button backBtnRecent,
      @NonNull ImageView btArrowRecent, @NonNull Button cancelBtnRecent,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ImageButton mask3,
      @NonNull ProgressBar progressBar3, @NonNull Group progressLayoutGroupRecent,
      @NonNull RecyclerView recycleRecent, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.actionbarTitleCategory = actionbarTitleCategory;
    this.backBtnRecent = backBtnRecent;
    this.btArrowRecent = btArrowRecent;
    this.cancelBtnRecent = cancelBtnRecent;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.mask3 = mask3;
    this.progressBar3 = progressBar3;
    this.progressLayoutGroupRecent = progressLayoutGroupRecent;
    this.recycleRecent = recycleRecent;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentSongBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params and the view is
    // attached nowhere; the caller must place it in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root; attaching
    // is always deferred to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_recent_song, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentSongBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.actionbar_title_category;
      TextView actionbarTitleCategory = rootView.findViewById(id);
      if (actionbarTitleCategory == null) {
        break missingId;
      }

      id = R.id.backBtn_recent;
      Button backBtnRecent = rootView.findViewById(id);
      if (backBtnRecent == null) {
        break missingId;
      }

      id = R.id.bt_arrow_recent;
      ImageView btArrowRecent = rootView.findViewById(id);
      if (btArrowRecent == null) {
        break missingId;
      }

      id = R.id.cancelBtn_recent;
      Button cancelBtnRecent = rootView.findViewById(id);
      if (cancelBtnRecent == null) {
        break missingId;
      }

      // The divider and top_bar IDs are the same constants used by other layouts in this package,
      // but findViewById searches only under this root, so views from other layouts are never
      // picked up.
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

      id = R.id.mask3;
      ImageButton mask3 = rootView.findViewById(id);
      if (mask3 == null) {
        break missingId;
      }

      id = R.id.progressBar3;
      ProgressBar progressBar3 = rootView.findViewById(id);
      if (progressBar3 == null) {
        break missingId;
      }

      id = R.id.progress_layout_group_recent;
      Group progressLayoutGroupRecent = rootView.findViewById(id);
      if (progressLayoutGroupRecent == null) {
        break missingId;
      }

      id = R.id.recycle_recent;
      RecyclerView recycleRecent = rootView.findViewById(id);
      if (recycleRecent == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // root itself is not a ConstraintLayout.
      return new FragmentRecentSongBinding((ConstraintLayout) rootView, actionbarTitleCategory,
          backBtnRecent, btArrowRecent, cancelBtnRecent, dividerBottom, dividerTop, mask3,
          progressBar3, progressLayoutGroupRecent, recycleRecent, topBar);
    }
    // Converts the failed numeric ID to its full resource name, so a missing recycle_recent gives
    // a message ending in id/recycle_recent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
