/*
 * Stands in for org.meteogroup.jbrotli.io.BrotliOutputStream (jbrotli is not served): compresses
 * what is written through brotli4j's encoder; finish() ends the Brotli stream and leaves the
 * target open, close() finishes and closes the target.
 */
package org.meteogroup.jbrotli.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

public class BrotliOutputStream extends OutputStream {

    private final OutputStream target;
    private final OutputStream encoder;
    private boolean finished;

    public BrotliOutputStream(OutputStream target) throws IOException {
        BrotliLibraryLoader.loadBrotli();
        this.target = target;
        // the encoder closes what it writes to when it ends the stream; keep the target open
        this.encoder = new com.aayushatharva.brotli4j.encoder.BrotliOutputStream(new FilterOutputStream(target) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
    }

    @Override
    public void write(int b) throws IOException {
        encoder.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        encoder.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        encoder.flush();
    }

    public void finish() throws IOException {
        if (!finished) {
            finished = true;
            encoder.close();
        }
    }

    @Override
    public void close() throws IOException {
        finish();
        target.close();
    }
}
