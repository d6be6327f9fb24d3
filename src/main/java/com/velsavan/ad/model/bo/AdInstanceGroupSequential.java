/*
 * Replaces the group's cache step with a cursor over a sorted copy of adInstanceList.
 * cacheAllInstance restarts the cursor, cacheNext starts at most one load, and the load callbacks
 * either end the round or advance it. currentInstance marks the one load the group waits on, or
 * null when none is pending.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads its units one at a time, highest ecpm first: the next unit is tried only when the one
 * before it failed, and the round ends at the first success.
 */
public class AdInstanceGroupSequential extends AdInstanceGroup {
    private static final String TAG = "ZAD:AdInstanceGroupSequential ->";

    private List<AdInstance> sequence = new ArrayList<>();
    private int nextIndex = 0;
    private AdInstance currentInstance = null;

    public AdInstanceGroupSequential(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }

    @Override
    protected boolean isSequentialGroup() {
        return true;
    }

    @Override
    protected void cacheAllInstance() {
        // A new round is refused while a load is pending, so two units never load at once.
        if (currentInstance != null && currentInstance.isLoading()) {
            LogTool.i(TAG, "%s is still loading %s, skip.", getName(), currentInstance.adunit.id);
            return;
        }
        // A fresh copy per round means changes to adInstanceList apply from the next round on.
        sequence = new ArrayList<>(adInstanceList);
        Collections.sort(sequence);
        nextIndex = 0;
        cacheNext();
    }

    private void cacheNext() {
        currentInstance = null;
        while (nextIndex < sequence.size()) {
            AdInstance adInstance = sequence.get(nextIndex++);
            // Units the placement will not cache, or already holds, are passed over without a
            // load.
            if (!getPlacement().checkAdInstanceCacheable(adInstance) || getPlacement().hasCachedAdInstance(adInstance)) {
                continue;
            }
            currentInstance = adInstance;
            // A returned error means the load never started, so the loop moves straight on; null
            // means wait for a callback.
            AdError error = adInstance.checkAndCache();
            if (error == null) {
                return;
            }
            LogTool.e(TAG, "skip %s:%s, %s", adInstance.adunit.partner, adInstance.adunit.id, error.getErrorMessage());
            currentInstance = null;
        }
    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        super.onAdLoadSucceed(adInstance);
        if (adInstance == currentInstance) {
            currentInstance = null;
            // Moving the cursor to the end stops the round until the next cacheAllInstance.
            nextIndex = sequence.size();
        }
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError error) {
        super.onAdLoadFailed(adInstance, error);
        // Failures of units other than the pending one, such as late ones from an earlier round,
        // do not advance the cursor.
        if (adInstance == currentInstance) {
            cacheNext();
        }
    }
}
