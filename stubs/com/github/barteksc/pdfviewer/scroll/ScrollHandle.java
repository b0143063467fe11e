// Stands in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (AndroidPdfViewer 2.8); the code only passes null.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
