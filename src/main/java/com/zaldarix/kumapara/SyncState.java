package com.zaldarix.kumapara;

class SyncState {
    public int bestLatency;
    final Kumapara kumapara;
    public int failureCount;
    public int retryCount;
    public int successCount;

    /**
     * bestLatency starts at Integer.MAX_VALUE so any real measurement compares lower.
     */
    public SyncState(Kumapara kumapara) {
        this.kumapara = kumapara;
        this.successCount = 0;
        this.failureCount = 0;
        this.retryCount = 0;
        this.bestLatency = Integer.MAX_VALUE;
    }
}
