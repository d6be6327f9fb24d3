/*
 * Each event pairs an instance with the group that reported it, and the subclass alone names which
 * result happened, so subscribers tell events apart by class. Placement and ad type are not stored
 * but read through the group whenever asked.
 */
package com.velsavan.ad.message;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

/**
 * Events an AdInstanceGroup posts on the default EventBus for its instances; the placement
 * managers pick those of their own ad type.
 */
public class AdInstanceEvents {

    /**
     * Both fields are fixed at construction; the group must not be null, since every placement and
     * ad type lookup goes through it.
     */
    public static abstract class AdInstanceEvent {
        private final AdInstance instance;
        private final AdInstanceGroup group;

        protected AdInstanceEvent(AdInstance instance, AdInstanceGroup group) {
            this.instance = instance;
            this.group = group;
        }

        /**
         * The ad type of the placement the group belongs to.
         */
        public String getAdType() {
            // Read through the group's placement on each call, so that placement must be set when
            // a subscriber asks.
            return group.getPlacement().getAdType();
        }

        public AdInstance getInstance() {
            return instance;
        }

        public Placement getPlacement() {
            return group.getPlacement();
        }
    }

    public static class AdOpenedEvent extends AdInstanceEvent {
        public AdOpenedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdOpenFailedEvent extends AdInstanceEvent {
        public AdOpenFailedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdClosedEvent extends AdInstanceEvent {
        public AdClosedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdRewardedEvent extends AdInstanceEvent {
        public AdRewardedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }

    public static class AdClickedEvent extends AdInstanceEvent {
        public AdClickedEvent(AdInstance instance, AdInstanceGroup group) {
            super(instance, group);
        }
    }
}
