/*
 * Gives typed access to six ImageViews in the opening_animation_2 layout. The inflate overloads
 * build the view tree and pass it to bind. bind requires every one of the six ids, checking them
 * in a fixed order. The first id that is not found ends the labeled block and becomes the message
 * of a NullPointerException. When all six are found, the root is cast to ConstraintLayout and the
 * binding is built.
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

public final class OpeningAnimation2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView step2Bg;

  @NonNull
  public final ImageView step2Iphone;

  @NonNull
  public final ImageView step2Keybord;

  @NonNull
  public final ImageView step2Mic;

  @NonNull
  public final ImageView step2Phone;

  @NonNull
  public final ImageView step2Title;

  /**
   * Private; bind calls it only after every view has been checked for null.
   */
  private OpeningAnimation2Binding(@NonNull ConstraintLayout rootView, @NonNull ImageView step2Bg,
      @NonNull ImageView step2Iphone, @NonNull ImageView step2Keybord, @NonNull ImageView step2Mic,
      @NonNull ImageView step2Phone, @NonNull ImageView step2Title) {
    this.rootView = rootView;
    this.step2Bg = step2Bg;
    this.step2Iphone = step2Iphone;
    this.step2Keybord = step2Keybord;
    this.step2Mic = step2Mic;
    this.step2Phone = step2Phone;
    this.step2Title = step2Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpeningAnimation2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpeningAnimation2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, even when attachToParent is true; attaching is done by addView below.
    View root = inflater.inflate(R.layout.opening_animation_2, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpeningAnimation2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Stops at the first missing id. For example, a layout lacking step2_mic and step2_title
      // reports only step2_mic, and step2_phone and step2_title are not searched.
      id = R.id.step2_bg;
      ImageView step2Bg = rootView.findViewById(id);
      if (step2Bg == null) {
        break missingId;
      }

      id = R.id.step2_iphone;
      ImageView step2Iphone = rootView.findViewById(id);
      if (step2Iphone == null) {
        break missingId;
      }

      id = R.id.step2_keybord;
      ImageView step2Keybord = rootView.findViewById(id);
      if (step2Keybord == null) {
        break missingId;
      }

      id = R.id.step2_mic;
      ImageView step2Mic = rootView.findViewById(id);
      if (step2Mic == null) {
        break missingId;
      }

      id = R.id.step2_phone;
      ImageView step2Phone = rootView.findViewById(id);
      if (step2Phone == null) {
        break missingId;
      }

      id = R.id.step2_title;
      ImageView step2Title = rootView.findViewById(id);
      if (step2Title == null) {
        break missingId;
      }

      // The cast comes after all six lookups, so a wrong root type surfaces as ClassCastException
      // only once the children exist.
      return new OpeningAnimation2Binding((ConstraintLayout) rootView, step2Bg, step2Iphone,
          step2Keybord, step2Mic, step2Phone, step2Title);
    }
    // Maps the saved id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
