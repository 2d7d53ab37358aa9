/*
 * Receives upload progress: bytes written so far, total content length, and a done flag.
 */
package com.eltelix.edu.teacher.http;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
