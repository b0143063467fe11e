/*
 * Binds the adjustment menu layout, a ConstraintLayout root holding two dividers, a drop-down
 * image button and a text view. Both inflate overloads hand the new root to bind, which either
 * fills every field or throws once a required child is missing. The root doubles as
 * offsetmenuLayout, so that field and getRoot() return the same view.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class AdjustmentMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider4;

  @NonNull
  public final ImageButton imageButtonDropDown;

  @NonNull
  public final ConstraintLayout offsetmenuLayout;

  @NonNull
  public final TextView textView;

  private AdjustmentMenuBinding(@NonNull ConstraintLayout rootView, @NonNull View divider2,
      @NonNull View divider4, @NonNull ImageButton imageButtonDropDown,
      @NonNull ConstraintLayout offsetmenuLayout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.divider2 = divider2;
    this.divider4 = divider4;
    this.imageButtonDropDown = imageButtonDropDown;
    this.offsetmenuLayout = offsetmenuLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdjustmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdjustmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adjustment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdjustmentMenuBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.divider2;
      // The dividers are typed as plain View, so a view of any class with this ID passes. Only
      // absence makes this step fail.
      View divider2 = rootView.findViewById(R.id.divider2);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = rootView.findViewById(R.id.divider4);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.imageButton_dropDown;
      ImageButton imageButtonDropDown = rootView.findViewById(R.id.imageButton_dropDown);
      if (imageButtonDropDown == null) {
        break missingId;
      }

      // The root cast sits between lookups. Missing dividers or a missing drop-down button are
      // reported as missing IDs before a wrong root type can surface as ClassCastException. A
      // missing textView is only detected after the cast succeeds.
      ConstraintLayout offsetmenuLayout = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = rootView.findViewById(R.id.textView);
      if (textView == null) {
        break missingId;
      }

      return new AdjustmentMenuBinding((ConstraintLayout) rootView, divider2, divider4,
          imageButtonDropDown, offsetmenuLayout, textView);
    }
    // getResourceName turns the numeric ID back into its full package:type/entry name for the
    // message, so the exception shows a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
