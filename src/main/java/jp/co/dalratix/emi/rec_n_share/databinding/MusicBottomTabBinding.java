/*
 * Gives typed access to the two child views of the music_bottom_tab layout, whose root is a
 * LinearLayout. inflate builds the tree and calls bind, which requires both ids and throws a
 * NullPointerException naming the first missing one.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.dalratix.emi.rec_n_share.R;

public final class MusicBottomTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabImageM;

  @NonNull
  public final TextView tabTitleM;

  private MusicBottomTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabImageM,
      @NonNull TextView tabTitleM) {
    this.rootView = rootView;
    this.tabImageM = tabImageM;
    this.tabTitleM = tabTitleM;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicBottomTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicBottomTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by hand below; a true flag with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.music_bottom_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicBottomTabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so if both views are missing the message names tab_image_m.
      id = R.id.tab_image_m;
      ImageView tabImageM = rootView.findViewById(id);
      if (tabImageM == null) {
        break missingId;
      }

      id = R.id.tab_title_m;
      TextView tabTitleM = rootView.findViewById(id);
      if (tabTitleM == null) {
        break missingId;
      }

      // The root cast runs only after both lookups pass; a non-LinearLayout root fails here with
      // ClassCastException.
      return new MusicBottomTabBinding((LinearLayout) rootView, tabImageM, tabTitleM);
    }
    // Turns the saved id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
