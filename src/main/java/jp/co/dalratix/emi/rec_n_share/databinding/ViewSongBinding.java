/*
 * Binds the view_song layout: a LinearLayout root and one text view, tv_songfile. inflate creates
 * the tree, and bind finds the text view, throwing a NullPointerException with the ID's resource
 * name when it is absent.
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

public final class ViewSongBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSongfile;

  private ViewSongBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSongfile) {
    this.rootView = rootView;
    this.tvSongfile = tvSongfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the inflater returns this root for bind; with attachToParent true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSongBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_songfile;
      TextView tvSongfile = rootView.findViewById(id);
      if (tvSongfile == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a missing tv_songfile is reported
      // before a wrong root type raises ClassCastException.
      return new ViewSongBinding((LinearLayout) rootView, tvSongfile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
