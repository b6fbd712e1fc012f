/* Stand-in for the push backend's find callback (obfuscated name kept). */
package com.nifty.cloud.mb.core;

import java.util.List;

public interface d<T> {
    void a(List<T> results, p error);
}
