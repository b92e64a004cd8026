package com.component.dxdlog

/**
 * Settings of the log: where the files go, how long they are kept and where they are uploaded.
 */
class DXDLogConfig {
    /** Folder under the app's files dir that holds the log files (one file a day). */
    var dirName: String = "dxdlog"

    /** Log files older than this many days are deleted at init. */
    var keepDays: Int = 7

    /** Path of the upload service behind NetworkUtil's base URL. */
    var uploadPath: String = "/dxdlog/upload"

    /** Whether lines are also written to logcat. */
    var logcat: Boolean = true
}
