// Stand-in for the Smaato SDK's ad settings; the stand-in SDK loads no ad, so the ids are not kept.
package com.smaato.soma;

public class AdSettings {
    public void setPublisherId(long publisherId) {
    }

    public void setAdspaceId(long adspaceId) {
    }
}
