// Stand-in for Fetch's download listener; the stand-in calls it on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

public interface j_2 {
    /** The download was added. */
    void a(Download download);

    /** The download was queued. */
    void a(Download download, boolean waitingOnNetwork);

    /** The download started. */
    void a(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    /** Progress, with the estimated time left and the speed. */
    void a(Download download, long etaInMillis, long bytesPerSecond);

    /** A block of the download was updated; the stand-in has no blocks. */
    void a(Download download, DownloadBlock downloadBlock, int totalBlocks);

    /** The download failed. */
    void a(Download download, b_2 error, Throwable throwable);

    /** The download completed. */
    void g(Download download);

    /** Other state changes (waiting, pause, resume, cancel, removal), which the stand-in never makes. */
    void b(Download download);

    void c(Download download);

    void d(Download download);

    void e(Download download);

    void f(Download download);
}
