/*
 * Receives upload progress as bytes written so far against total length.
 */
package com.component.dxhttp.callback;

public interface NetworkProgressListener {

    void onProgress(long currentLength, long totalLength);
}
