/*
 * Request body that sends a whole file. It reports the file's size as the content length and
 * copies the file into the sink through an Okio source.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 整个文件作为请求体
 *
 */
class FileRequestBody extends RequestBody {

    private final File file;
    private final MediaType mediaType;

    FileRequestBody(File file, MediaType mediaType) {
        this.file = file;
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // Read from the file on each call; File.length gives 0 for a file that does not exist.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(file);
        try {
            sink.writeAll(source);
        } finally {
            // Closing in finally releases the file handle even when the write fails.
            source.close();
        }
    }
}
