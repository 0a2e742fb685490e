// Stand-in for Fetch's download block; the stand-in downloads each file in one piece and reports no blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
