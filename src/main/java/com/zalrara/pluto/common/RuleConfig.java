package com.zalrara.pluto.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Source orders by placement id. Primary rules win over secondary ones; secondaryRules may be
 * null.
 */
public final class RuleConfig {
    public static Map<String, List<AdSourceEntry>> primaryRules = new HashMap<>();
    public static Map<String, List<AdSourceEntry>> secondaryRules = null;

    private RuleConfig() {
    }
}
