/*
 * When a request carries a Lark-Encoding header of br and the native Brotli library is loaded, its
 * body is compressed with Brotli while it is written, and Accept-Encoding is set to br. A response
 * whose Content-Encoding is br is decompressed as the caller reads it, and its encoding and length
 * headers are removed. Both directions depend on the static BrotliLibraryLoader.isSupportBrotli
 * flag, so without the native library requests and responses pass through unchanged.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.StringUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSink;
import okio.Okio;

import org.meteogroup.jbrotli.io.BrotliInputStream;
import org.meteogroup.jbrotli.io.BrotliOutputStream;
import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

public class BrotliInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // The decision is made on the original request's headers but applied to a new builder, so
        // the request that was passed in is left as it was.
        this.larkEncode(builder, request);
        Response response = chain.proceed(builder.build());
        // Only a response whose Content-Encoding is br in any case and whose body is non-null is
        // decoded; every other response is returned untouched.
        return this.needLarkDecode(response)?this.larkDecode(response):response;
    }

    /**
     * 按需压缩请求体
     */
    private void larkEncode(Request.Builder builder, Request request){
        if(this.needLarkEncode(request)){
            builder.header("Accept-Encoding", "br");
            builder.method(request.method(), this.encode(request.body()));
        }else{
            // When the library is not loaded or the header asks for something other than br, the
            // Lark-Encoding marker is removed before sending and the body goes out uncompressed.
            builder.removeHeader("Lark-Encoding");
        }
    }

    /**
     * 是否需要压缩请求体
     */
    private boolean needLarkEncode(Request request){
        // Both checks are needed: the header only asks for compression, and the static flag says
        // whether the native Brotli code can run.
        return BrotliLibraryLoader.isSupportBrotli && "br".equalsIgnoreCase(request.header("Lark-Encoding"));
    }

    /**
     * 是否需要解压响应体
     */
    private boolean needLarkDecode(Response response){
        return BrotliLibraryLoader.isSupportBrotli && "br".equalsIgnoreCase(response.header("Content-Encoding")) && null != response.body();
    }

    /**
     * 编码
     */
    private RequestBody encode(final RequestBody body){
        // contentLength is not overridden, so it stays at the default of -1 and the compressed
        // body is sent with an unknown length.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                BrotliOutputStream brotliOutputStream = new BrotliOutputStream(bufferedSink.outputStream());
                BufferedSink sink = Okio.buffer(Okio.sink(brotliOutputStream));
                body.writeTo(sink);
                // The flush pushes Okio's buffered bytes into the Brotli stream, so the whole body
                // is compressed before finish ends the stream.
                sink.flush();
                brotliOutputStream.finish();
                sink.close();
            }
        };
    }

    /**
     * 解码
     */
    private Response larkDecode(Response response){
        // Content-Encoding is dropped so later code treats the body as plain bytes, and
        // Content-Length is dropped because it gives the compressed size, so the decoded body's
        // length becomes -1.
        Headers headers = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
        String contentTypeStr = headers.get("Content-Type");
        // An empty or missing Content-Type gives a null MediaType instead of a parse of empty
        // text.
        MediaType mediaType = StringUtils.isNotEmpty(contentTypeStr)?MediaType.parse(contentTypeStr):null;
        long contentLength = HttpHeaders.contentLength(headers);
        // Decompression is lazy: bytes are inflated from the original body's stream only as the
        // caller reads the new body.
        return response.newBuilder().headers(headers).body(ResponseBody.create(mediaType, contentLength, Okio.buffer(Okio.source(new BrotliInputStream(response.body().byteStream()))))).build();
    }
}
