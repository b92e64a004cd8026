/*
 * Wraps an OkHttp request body so that every chunk written toward the network is counted and
 * reported to a listener as bytes written so far against the total length. Length and content type
 * come straight from the wrapped body, so body must be set before the request is sent.
 */
package com.component.dxhttp;

import com.component.dxhttp.callback.NetworkProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class NetworkProgressProxy extends RequestBody {

    public RequestBody body;

    public long totalLength; // 总字节长度


    public long bytesWritten; // 当前字节长度

    public NetworkProgressListener listener;

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Counters are reset on each writeTo, so a retried write reports progress from zero again;
        // total is -1 when the length is unknown.
        this.totalLength = contentLength();
        this.bytesWritten = 0;
        // The wrapped body writes into this buffer, and progress fires as the buffer pushes
        // segments down, not once per write call.
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                bytesWritten += byteCount;
                if (listener != null) {
                    listener.onProgress(bytesWritten, totalLength);
                }
                super.write(source, byteCount);
            }
        });
        body.writeTo(bufferedSink);
        // Without this flush the last buffered bytes would not reach the counting sink before
        // writeTo returns.
        bufferedSink.flush();
    }
}
