package com.component.dxdlog;

/**
 * Result of a log upload: success, or failure with its reason.
 */
public interface UploadLogListener {
    void onResult(Boolean success, String error);
}
