// Stand-in for a Fetch download request: a URL and the file to write it to.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return (url + file).hashCode();
    }

    /** Sets the priority; the stand-in runs downloads in the order they are enqueued. */
    public void a(n_2 priority) {
    }

    /** Sets the network type; the stand-in downloads over any network. */
    public void a(m_2 networkType) {
    }
}
