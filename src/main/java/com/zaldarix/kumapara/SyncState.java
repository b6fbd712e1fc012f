package com.zaldarix.kumapara;

class SyncState {
    public int totalSteps;
    final Kumapara kumapara;
    public int state;
    public int currentSteps;
    public int type;

    /**
     * totalSteps starts at Integer.MAX_VALUE; storeAchievements sets it only for non-standard
     * achievements.
     */
    public SyncState(Kumapara kumapara) {
        this.kumapara = kumapara;
        this.type = 0;
        this.state = 0;
        this.currentSteps = 0;
        this.totalSteps = Integer.MAX_VALUE;
    }
}
