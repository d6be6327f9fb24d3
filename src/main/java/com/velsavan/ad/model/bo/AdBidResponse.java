package com.velsavan.ad.model.bo;

import com.velsavan.core.LogTool;

/**
 * Base bid result. The defaults report a failed bid with price 0, so a subclass must override
 * isSuccess and getPrice to report a winning bid.
 */
public abstract class AdBidResponse {
    private static final String TAG = "ZAD:AdBidResponse";

    /**
     * get ad price
     */
    public double getPrice() {
        return 0;
    }

    /**
     * request bidding result
     */
    public boolean isSuccess() {
        return false;
    }

    /**
     * describe error message
     */
    public String getErrorMessage() {
        return "AdBidResponse should be sub-classed and used as a base class";
    }

    /**
     * notify loss should be called when bid failed
     */
    public abstract void notifyLoss();

    /**
     * notify Win should be called when bid succeed
     */
    public abstract void notifyWin();

    /**
     * call when you want to make cache
     */
    public abstract void makeCache();

    @Override
    public String toString() {
        // Shows the price only for a successful bid and the error message otherwise.
        if (isSuccess()) {
            return String.format("%s, succeed with price %f", getClass().getName(), getPrice());
        }

        return String.format("%s, failed with errorMessage: '%s'", getClass().getName(), getErrorMessage());
    }

    /**
     * Keeps every default, so it always reports failure; its callbacks only log and change
     * nothing.
     */
    public static class EmptyBidResponse extends AdBidResponse {
        public void notifyWin() {
            LogTool.e(TAG, "EmptyBidResponse, notifyWin does nothing");
        }

        public void notifyLoss() {
            LogTool.e(TAG, "EmptyBidResponse, notifyLoss does nothing");
        }

        public void makeCache() {
            LogTool.e(TAG, "EmptyBidResponse, makeCache does nothing");
        }
    }

    public static AdBidResponse createEmptyBidResponse() {
        return new EmptyBidResponse();
    }
}
