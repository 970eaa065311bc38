package com.zalrara.pluto.common;

/**
 * One step of a placement's source order: the source ("XM", "AM", "FB") and its placement id.
 */
public final class AdSourceEntry {
    private final String sourceName;
    private final String placementId;

    public AdSourceEntry(String sourceName, String placementId) {
        this.sourceName = sourceName;
        this.placementId = placementId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPlacementId() {
        return placementId;
    }
}
