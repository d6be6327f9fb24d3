package com.velsavan.ad.model.po;

import java.util.List;

/**
 * A named group of ad units inside a placement. The name is the group's key in the config.
 */
public class AdunitGroup {
    public String name;
    public boolean isBiddingGroup;
    public boolean isSequentialCache;
    public List<Adunit> adunits;
    public float adLoadTimeOutSec;
}
