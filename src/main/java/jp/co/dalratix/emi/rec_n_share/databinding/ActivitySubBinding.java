/*
 * Binds the sub activity layout, whose ConstraintLayout root holds a PDF viewer, a WebView, two
 * image buttons and a progress overlay with its bar. inflate builds the view tree and passes it to
 * bind, which resolves the six children in a fixed order and stops at the first absent one. The
 * resulting fields are final and checked non-null, so callers can use them without further checks.
 * Callers must build the binding only from a root of this layout.
 */
package jp.co.dalratix.emi.rec_n_share.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.barteksc.pdfviewer.PDFView;

import jp.co.dalratix.emi.rec_n_share.R;

public final class ActivitySubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout SubLayout;

  @NonNull
  public final ProgressBar asyncProgress;

  @NonNull
  public final ImageButton ibCancel;

  @NonNull
  public final ImageButton maskShare;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final WebView webView;

  private ActivitySubBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout SubLayout, @NonNull ProgressBar asyncProgress,
      @NonNull ImageButton ibCancel, @NonNull ImageButton maskShare, @NonNull PDFView pdfView,
      @NonNull FrameLayout progressLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.SubLayout = SubLayout;
    this.asyncProgress = asyncProgress;
    this.ibCancel = ibCancel;
    this.maskShare = maskShare;
    this.pdfView = pdfView;
    this.progressLayout = progressLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation so that the value kept here is always the inflated
    // layout itself. With attachToRoot true, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      ConstraintLayout SubLayout = (ConstraintLayout) rootView;

      // Each step stores the ID before its lookup, so a null result makes the exception below name
      // exactly this view. For example, a missing maskShare leaves id at R.id.maskShare after
      // asyncProgress and ib_cancel were found.
      id = R.id.asyncProgress;
      ProgressBar asyncProgress = rootView.findViewById(R.id.asyncProgress);
      if (asyncProgress == null) {
        break missingId;
      }

      id = R.id.ib_cancel;
      ImageButton ibCancel = rootView.findViewById(R.id.ib_cancel);
      if (ibCancel == null) {
        break missingId;
      }

      id = R.id.maskShare;
      ImageButton maskShare = rootView.findViewById(R.id.maskShare);
      if (maskShare == null) {
        break missingId;
      }

      id = R.id.pdfView;
      // The typed assignment also casts, so a view with this ID that is not a PDFView throws
      // ClassCastException rather than the missing-view exception.
      PDFView pdfView = rootView.findViewById(R.id.pdfView);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = rootView.findViewById(R.id.progress_layout);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = rootView.findViewById(R.id.web_view);
      if (webView == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and SubLayout, so getRoot() and SubLayout return the
      // same view.
      return new ActivitySubBinding((ConstraintLayout) rootView, SubLayout, asyncProgress, ibCancel,
          maskShare, pdfView, progressLayout, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
