/*
 * Called after each chunk is written; done counts the bytes received so far.
 */
package meldatia.cache;

/** Hears how far a download has got; total is -1 when the server did not tell the length. */
public interface DownloadListener {
    void onProgress(int done, int total);
}
