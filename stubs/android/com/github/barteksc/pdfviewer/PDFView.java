// Stand-in for the PDF viewer library's PDFView: no PDF rendering here. load() reads the whole
// stream, closes it and keeps the bytes (getLoadedBytes()); the view only shows their count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends TextView {
    private byte[] loadedBytes;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** For tests: the bytes of the last loaded document, or null if none loaded. */
    public byte[] getLoadedBytes() {
        return loadedBytes;
    }

    private void show(byte[] bytes) {
        loadedBytes = bytes;
        setText(bytes == null ? "PDF could not be read" : "PDF: " + bytes.length + " bytes");
    }

    public class Configurator {
        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public void load() {
            byte[] bytes = null;
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                bytes = out.toByteArray();
            } catch (IOException e) {
                Log.e("PDFView", "reading the document failed", e);
            }
            show(bytes);
        }
    }
}
