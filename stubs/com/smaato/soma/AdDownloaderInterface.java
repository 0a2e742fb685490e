// Stand-in for the Smaato SDK's ad downloader type.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
