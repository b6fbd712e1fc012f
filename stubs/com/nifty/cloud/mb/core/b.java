/* Stand-in for the push backend's done callback (obfuscated name kept). */
package com.nifty.cloud.mb.core;

public interface b {
    void a(p error);
}
