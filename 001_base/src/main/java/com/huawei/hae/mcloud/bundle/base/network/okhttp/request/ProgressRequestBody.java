/*
 * Decorator that passes content type and length through from the wrapped body. While writing, it
 * reports the running byte count to a NetworkProgress through a counting sink.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import com.huawei.hae.mcloud.bundle.base.network.NetworkProgress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时回调已写入的字节数
 *
 */
class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final NetworkProgress progress;

    ProgressRequestBody(RequestBody body, NetworkProgress progress) {
        this.body = body;
        this.progress = progress;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. A body of unknown length returns -1, which is passed on as the
        // total.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Reports the running sum after each chunk. For example, chunks of 8192 and 1808
                // give 8192 then 10000 out of 10000.
                progress.onProgress(written, total);
            }
        });
        body.writeTo(progressSink);
        // The wrapper buffers its writes, so without this flush the final bytes would never reach
        // the real sink or be counted.
        progressSink.flush();
    }
}
