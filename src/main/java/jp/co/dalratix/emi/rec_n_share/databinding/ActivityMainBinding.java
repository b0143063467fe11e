/*
 * Gives typed access to the main activity layout, whose ConstraintLayout root holds a logo image.
 * Either inflate path ends in bind, which checks the one required child and builds the binding or
 * throws a NullPointerException naming the missing ID.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout MainLayout;

  @NonNull
  public final ImageView logoImage;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout MainLayout, @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.MainLayout = MainLayout;
    this.logoImage = logoImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form inflates without layout parameters from a parent and never attaches, so
    // the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // MainLayout and rootView end up as the same object. The cast throws ClassCastException if
      // the root has any other type.
      ConstraintLayout MainLayout = (ConstraintLayout) rootView;

      id = R.id.logo_image;
      ImageView logoImage = rootView.findViewById(R.id.logo_image);
      if (logoImage == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, MainLayout, logoImage);
    }
    // With a single lookup in the block, a break here can only come from logo_image, so its
    // resource name is what the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
