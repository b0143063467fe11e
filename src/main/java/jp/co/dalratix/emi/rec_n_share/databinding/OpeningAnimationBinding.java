/*
 * Gives typed access to five ImageViews in the opening_animation layout, with a ConstraintLayout
 * root. inflate creates the tree and hands it to bind. bind looks up the five ids in order and
 * requires each of them. A miss exits the labeled block and throws a NullPointerException naming
 * that id, so a returned binding always has all five fields set.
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

public final class OpeningAnimationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView step1Bg;

  @NonNull
  public final ImageView step1Icon;

  @NonNull
  public final ImageView step1Iphone;

  @NonNull
  public final ImageView step1Keybord;

  @NonNull
  public final ImageView step1Title;

  /**
   * Private; reached only from bind, after every argument is known to be non-null.
   */
  private OpeningAnimationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView step1Bg,
      @NonNull ImageView step1Icon, @NonNull ImageView step1Iphone,
      @NonNull ImageView step1Keybord, @NonNull ImageView step1Title) {
    this.rootView = rootView;
    this.step1Bg = step1Bg;
    this.step1Icon = step1Icon;
    this.step1Iphone = step1Iphone;
    this.step1Keybord = step1Keybord;
    this.step1Title = step1Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpeningAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpeningAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach; the manual addView below handles attachToParent.
    View root = inflater.inflate(R.layout.opening_animation, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpeningAnimationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The id is assigned before each lookup, so after a break it holds the id that failed. If
      // step1_icon is missing, the message names it and step1_iphone onward are skipped.
      id = R.id.step1_bg;
      ImageView step1Bg = rootView.findViewById(id);
      if (step1Bg == null) {
        break missingId;
      }

      id = R.id.step1_icon;
      ImageView step1Icon = rootView.findViewById(id);
      if (step1Icon == null) {
        break missingId;
      }

      id = R.id.step1_iphone;
      ImageView step1Iphone = rootView.findViewById(id);
      if (step1Iphone == null) {
        break missingId;
      }

      id = R.id.step1_keybord;
      ImageView step1Keybord = rootView.findViewById(id);
      if (step1Keybord == null) {
        break missingId;
      }

      id = R.id.step1_title;
      ImageView step1Title = rootView.findViewById(id);
      if (step1Title == null) {
        break missingId;
      }

      // Casts the root last; a non-ConstraintLayout root throws ClassCastException here.
      return new OpeningAnimationBinding((ConstraintLayout) rootView, step1Bg, step1Icon,
          step1Iphone, step1Keybord, step1Title);
    }
    // Converts the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
