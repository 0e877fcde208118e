/*
 * Stands in for org.meteogroup.jbrotli.libloader.BrotliLibraryLoader (jbrotli is not served):
 * loads the native Brotli library through brotli4j and tells whether it is there.
 */
package org.meteogroup.jbrotli.libloader;

import com.aayushatharva.brotli4j.Brotli4jLoader;

public class BrotliLibraryLoader {

    /** true when the native Brotli library is loaded and can be used */
    public static boolean isSupportBrotli = Brotli4jLoader.isAvailable();

    private BrotliLibraryLoader() {
    }

    public static void loadBrotli() {
        Brotli4jLoader.ensureAvailability();
        isSupportBrotli = true;
    }
}
