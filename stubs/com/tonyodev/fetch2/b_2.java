// Stand-in for Fetch's download errors.
package com.tonyodev.fetch2;

public enum b_2 {
    REQUEST_NOT_SUCCESSFUL, UNKNOWN_IO_ERROR
}
