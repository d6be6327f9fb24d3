/*
 * Process-wide holders for the Adjust and user IDs. Each setter ignores null, stores the value,
 * and posts an update event on the default EventBus.
 */
package com.velsavan.tracking.manager;

import org.greenrobot.eventbus.EventBus;

public class TKRuntimeProperties{
    /**
     * Start as empty strings, and the setters reject null, so the getters never return null.
     */
    private static String mAdjustId = "";
    private static String mUserId = "";

    public static void setAdjustId(String newAdjustId){
        if(newAdjustId == null){
            return ;
        }
        mAdjustId = newAdjustId;
        // Posted on every non-null set, even when the new value equals the old one.
        EventBus.getDefault().post(new RuntimeAdjustIdUpdated(newAdjustId));
    }

    public static String getAdjustId(){
        return mAdjustId;
    }

    public static void setUserId(String newUserId){
        if(newUserId == null){
            return ;
        }
        mUserId = newUserId;
        EventBus.getDefault().post(new RuntimeUserIdUpdated(newUserId));
    }

    public static String getUserId(){
        return mUserId;
    }

    /******************************self defined events**************************************/
    public static class RuntimeAdjustIdUpdated{
        private String adjustId;
        public RuntimeAdjustIdUpdated(String adjustId){
            this.adjustId = adjustId;
        }
    }

    public static class RuntimeUserIdUpdated{
        String userId;
        public RuntimeUserIdUpdated(String userId){
            this.userId = userId;
        }
    }
}
