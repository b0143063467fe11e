/*
 * Gives typed access to the views of the list_custom_recorded layout. Either inflate overload
 * inflates the layout and calls bind. bind looks up eight required ids in a fixed order and breaks
 * out at the first one that is missing. That id is turned into its resource name and thrown inside
 * a NullPointerException, so no binding is ever built with a null field. Unlike view2 and view3 in
 * ListCustomBinding, view4 here is required, and bind fails if it is absent.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ListCustomRecordedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView check;

  @NonNull
  public final CircleImageView listSumnail;

  @NonNull
  public final TextView nameSubTxt;

  @NonNull
  public final TextView nameTxt;

  @NonNull
  public final TextView oneTrackLabel;

  @NonNull
  public final FrameLayout thumbnailContainer;

  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup, but it must exist.
   */
  @NonNull
  public final View view4;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private ListCustomRecordedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull ImageView check, @NonNull CircleImageView listSumnail,
      @NonNull TextView nameSubTxt, @NonNull TextView nameTxt, @NonNull TextView oneTrackLabel,
      @NonNull FrameLayout thumbnailContainer, @NonNull View view4) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.check = check;
    this.listSumnail = listSumnail;
    this.nameSubTxt = nameSubTxt;
    this.nameTxt = nameTxt;
    this.oneTrackLabel = oneTrackLabel;
    this.thumbnailContainer = thumbnailContainer;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCustomRecordedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCustomRecordedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is never done by the inflater itself: the flag is false here and addView below does
    // the attaching.
    View root = inflater.inflate(R.layout.list_custom_recorded, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCustomRecordedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The id is set before each lookup, so only the first missing view is reported. For example,
      // if check and view4 are both absent, the message names check and view4 is never searched.
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = rootView.findViewById(id);
      if (check == null) {
        break missingId;
      }

      id = R.id.list_sumnail;
      CircleImageView listSumnail = rootView.findViewById(id);
      if (listSumnail == null) {
        break missingId;
      }

      id = R.id.name_sub_txt;
      TextView nameSubTxt = rootView.findViewById(id);
      if (nameSubTxt == null) {
        break missingId;
      }

      id = R.id.name_txt;
      TextView nameTxt = rootView.findViewById(id);
      if (nameTxt == null) {
        break missingId;
      }

      id = R.id.oneTrackLabel;
      TextView oneTrackLabel = rootView.findViewById(id);
      if (oneTrackLabel == null) {
        break missingId;
      }

      id = R.id.thumbnailContainer;
      FrameLayout thumbnailContainer = rootView.findViewById(id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = rootView.findViewById(id);
      if (view4 == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new ListCustomRecordedBinding((ConstraintLayout) rootView, arrow, check, listSumnail,
          nameSubTxt, nameTxt, oneTrackLabel, thumbnailContainer, view4);
    }
    // Builds the message from the resource name of the id that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
