/*
 * Request body that sends one slice of a file for chunked upload. It declares length as the
 * content length, opens the file read-only, seeks to offset and copies the slice to the sink in 8
 * KiB reads. The file is closed even if a read or write fails.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 文件中从offset开始的length个字节作为请求体(分块上传)
 *
 */
class BlockRequestBody extends RequestBody {

    private final File file;
    private final long offset;
    private final long length;
    private final MediaType mediaType;

    BlockRequestBody(File file, long offset, long length, MediaType mediaType) {
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                // Reads at most the bytes still owed. For example, length 20000 gives reads of
                // 8192, 8192 and 3616.
                int len = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (len == -1) {
                    // Stops at end of file even if fewer than length bytes were sent.
                    break;
                }
                sink.write(buffer, 0, len);
                left -= len;
            }
        } finally {
            raf.close();
        }
    }
}
