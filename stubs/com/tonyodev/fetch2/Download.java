// Stand-in for a Fetch download: its request and how much of it has arrived.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    /** Percent downloaded, or -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
