/* Stand-in for the push backend's exception (obfuscated name kept): a() gives its error code. */
package com.nifty.cloud.mb.core;

public class p extends Exception {
    private final String code;

    public p(String code, String message) {
        super(message);
        this.code = code;
    }

    public String a() {
        return code;
    }
}
