// Stand-in for Fetch's callback type.
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}
