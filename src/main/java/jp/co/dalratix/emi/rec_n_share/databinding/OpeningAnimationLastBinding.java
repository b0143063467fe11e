/*
 * Gives typed access to four ImageViews in the opening_animation_last layout, whose root is a
 * ConstraintLayout. inflate builds the tree and calls bind. bind requires all four ids, checked in
 * a fixed order. The first absent id is reported in a NullPointerException, and a binding is
 * constructed only when all four views are found.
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

public final class OpeningAnimationLastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView step3Bg;

  @NonNull
  public final ImageView step3Icon;

  @NonNull
  public final ImageView step3Iphon;

  @NonNull
  public final ImageView step3Title;

  /**
   * Private; bind is the sole caller and passes only non-null views.
   */
  private OpeningAnimationLastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView step3Bg, @NonNull ImageView step3Icon, @NonNull ImageView step3Iphon,
      @NonNull ImageView step3Title) {
    this.rootView = rootView;
    this.step3Bg = step3Bg;
    this.step3Icon = step3Icon;
    this.step3Iphon = step3Iphon;
    this.step3Title = step3Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpeningAnimationLastBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpeningAnimationLastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; the parent, if any, only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.opening_animation_last, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpeningAnimationLastBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Only the first missing id is reported. For example, if step3_bg is missing, the lookup
      // stops there and the other three ids are never checked.
      id = R.id.step3_bg;
      ImageView step3Bg = rootView.findViewById(id);
      if (step3Bg == null) {
        break missingId;
      }

      id = R.id.step3_icon;
      ImageView step3Icon = rootView.findViewById(id);
      if (step3Icon == null) {
        break missingId;
      }

      id = R.id.step3_iphon;
      ImageView step3Iphon = rootView.findViewById(id);
      if (step3Iphon == null) {
        break missingId;
      }

      id = R.id.step3_title;
      ImageView step3Title = rootView.findViewById(id);
      if (step3Title == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs after all lookups and throws ClassCastException for any
      // other root type.
      return new OpeningAnimationLastBinding((ConstraintLayout) rootView, step3Bg, step3Icon,
          step3Iphon, step3Title);
    }
    // Turns the saved id into its resource name so the message names the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
