// Stands in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer 2.8): no pages are drawn; load() reads the
// asset's page objects and reports their count and the first page's size through onRender. (PdfRenderer does not
// run under Robolectric.)
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {
    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** Nothing is kept once load() has counted the pages, so there is nothing to release. */
    public void recycle() {
    }

    /** Pages are not drawn, so there is no zoom to fit. */
    public void fitToWidth(int page) {
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** The settings other than onRender only matter for drawing. */
    public class Configurator {
        private final String assetName;
        private OnRenderListener onRenderListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                String text = readable(bytes.toByteArray());
                int pages = 0;
                for (Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text); page.find(); ) {
                    pages++;
                }
                Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(text);
                float width = 0;
                float height = 0;
                if (box.find()) {
                    width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                    height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                }
                if (onRenderListener != null) {
                    onRenderListener.onInitiallyRendered(pages, width, height);
                }
            } catch (IOException e) {
                Log.e(PDFView.class.getSimpleName(), "load pdf error", e);
            }
        }
    }

    /** The file as text, followed by the text of its Flate streams, where newer files keep their page objects. */
    private static String readable(byte[] pdf) {
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder(raw);
        byte[] buffer = new byte[8192];
        for (Matcher stream = Pattern.compile("stream\\r?\\n").matcher(raw); stream.find(); ) {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, stream.end(), pdf.length - stream.end());
            try {
                for (int n; !inflater.finished() && (n = inflater.inflate(buffer)) > 0; ) {
                    text.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                }
            } catch (DataFormatException e) {
                // not a Flate stream
            }
            inflater.end();
        }
        return text.toString();
    }
}
