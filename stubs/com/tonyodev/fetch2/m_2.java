// Stand-in for Fetch's network type.
package com.tonyodev.fetch2;

public enum m_2 {
    ALL
}
