/*
 * Declares an empty final class that has no members or behavior.
 */
package com.tonyodev.fetch2.status;

public final class DownloadStatusSwitchMap {
}
