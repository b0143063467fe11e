/*
 * Binds the section_header_view layout, exposing its root LinearLayout both through getRoot and as
 * contentView, plus the titleLabel text view found beneath it. inflate builds the tree, and bind
 * resolves the single child, throwing a NullPointerException that names the ID when it is absent.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class SectionHeaderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView titleLabel;

  private SectionHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentView, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation so the inflater returns the new root rather than the parent; a
    // true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.section_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionHeaderViewBinding bind(@NonNull View rootView) {
    // contentView is the root itself, cast before any lookup, so a root that is not a LinearLayout
    // fails with ClassCastException before titleLabel is searched.
    LinearLayout contentView = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.titleLabel;
      TextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      return new SectionHeaderViewBinding((LinearLayout) rootView, contentView, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
