/*
 * Stands in for org.meteogroup.jbrotli.io.BrotliInputStream (jbrotli is not served): reads the
 * Brotli-compressed source as plain bytes through brotli4j's decoder.
 */
package org.meteogroup.jbrotli.io;

import java.io.IOException;
import java.io.InputStream;

import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

public class BrotliInputStream extends InputStream {

    private final InputStream source;
    private InputStream decoder;

    public BrotliInputStream(InputStream source) {
        this.source = source;
    }

    private InputStream decoder() throws IOException {
        if (decoder == null) {
            BrotliLibraryLoader.loadBrotli();
            decoder = new com.aayushatharva.brotli4j.decoder.BrotliInputStream(source);
        }
        return decoder;
    }

    @Override
    public int read() throws IOException {
        return decoder().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return decoder().read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (decoder != null) {
            decoder.close();
        }
        source.close();
    }
}
