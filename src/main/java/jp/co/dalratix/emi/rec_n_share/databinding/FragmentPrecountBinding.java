/*
 * Binds the fragment_precount layout's required views to typed fields along an inflate-then-bind
 * path. inflate creates the layout, and bind looks up each id in order, then either builds the
 * instance or throws naming the first missing id. Unlike the practice binding, it takes no field
 * from the root itself, and the root is stored only as rootView.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class FragmentPrecountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ListView numberListView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatTextView tvBackToSetting;

  /**
   * Private and check-free; bind calls it only once every lookup has returned non-null.
   */
  private FragmentPrecountBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btBack,
      @NonNull View dividerBottom, @NonNull View dividerTop, @NonNull ListView numberListView,
      @NonNull TextView title, @NonNull ConstraintLayout topBar,
      @NonNull AppCompatTextView tvBackToSetting) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.numberListView = numberListView;
    this.title = title;
    this.topBar = topBar;
    this.tvBackToSetting = tvBackToSetting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrecountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrecountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root. When attaching
    // is asked for, it happens through the explicit addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_precount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrecountBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup, so a break leaves id pointing at the missing
    // view. For example, a layout without numberListView passes bt_back and both dividers, then
    // breaks with id set to R.id.numberListView.
    missingId: {
      id = R.id.bt_back;
      ImageView btBack = rootView.findViewById(id);
      if (btBack == null) {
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

      id = R.id.numberListView;
      ListView numberListView = rootView.findViewById(id);
      if (numberListView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_backToSetting;
      AppCompatTextView tvBackToSetting = rootView.findViewById(id);
      if (tvBackToSetting == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups, so a root of another
      // class fails with ClassCastException only once every id has been found.
      return new FragmentPrecountBinding((ConstraintLayout) rootView, btBack, dividerBottom,
          dividerTop, numberListView, title, topBar, tvBackToSetting);
    }
    // Resolves the id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
