/*
 * Tests the shared AdCacheLimitation singleton. A partner's cache limit is registered once.
 * Recorded caches count against that limit until it is reached. A partner with no registered limit
 * still reports free room, but its caches are not recorded.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsavan.ad.common.AdConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheLimitationTest {
    @Test
    public void capsAPartnerPerHourAndLetsOthersThrough() {
        AdCacheLimitation limits = AdCacheLimitation.getInstance();
        assertTrue(limits.registerAdCacheLimit("capped-partner", 2));
        // A second registration for a partner that already has a limit returns false, and the
        // limit of 2 stays in force.
        assertFalse("the first registration wins", limits.registerAdCacheLimit("capped-partner", 50));
        assertFalse("facebook keeps its own limit", limits.registerAdCacheLimit(AdConstant.AD_PARTNER_FACEBOOK, 1));

        // The limit is 2. After the first record the partner has 1 of 2, so it is still available.
        // After the second record it has 2 of 2, so it is no longer available and the third record
        // is refused.
        assertTrue(limits.recordAdCache("capped-partner"));
        assertTrue(limits.isNewCacheAvailable("capped-partner"));
        assertTrue(limits.recordAdCache("capped-partner"));
        assertFalse(limits.isNewCacheAvailable("capped-partner"));
        assertFalse(limits.recordAdCache("capped-partner"));

        assertTrue("a partner with no limit is always allowed", limits.isNewCacheAvailable("free-partner"));
        // A partner with no registered limit is reported as available, yet recordAdCache returns
        // false for it.
        assertFalse(limits.recordAdCache("free-partner"));
    }
}
