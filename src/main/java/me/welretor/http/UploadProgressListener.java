package me.welretor.http;

/**
 * Told how many bytes of a request body have been written.
 */
public interface UploadProgressListener {
    /**
     * Both counts are long, so bodies over 2 GB do not overflow.
     */
    void onProgress(long bytesWritten, long totalBytes);
}
