// Stands in for com.github.barteksc.pdfviewer.listener.OnRenderListener (AndroidPdfViewer 2.8).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
