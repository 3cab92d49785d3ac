// Stand-in for the barteksc PDFView (com.github.barteksc.pdfviewer): a plain view that shows the file's pages through Android's PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private PdfRenderer renderer;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    private void load(File file) {
        recycle();
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a host whose platform PDF renderer can't run (Robolectric); the view then stays empty
            Log.e("PDFView", "load pdf error", e);
        }
        invalidate();
    }

    public void recycle() {
        if (renderer != null) renderer.close();
        renderer = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** The pages one under another, as many as fit; the view does not scroll. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int y = 0;
        for (int i = 0; i < getPageCount() && y < getHeight() && width > 0; i++) {
            try (PdfRenderer.Page page = renderer.openPage(i)) {
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                canvas.drawBitmap(bitmap, 0, y, null);
                y += bitmap.getHeight();
            }
        }
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Opens the file at once on the calling thread, unlike the library, which decodes the
         * document in the background before the first draw.
         */
        public void load() {
            PDFView.this.load(file);
        }
    }
}
