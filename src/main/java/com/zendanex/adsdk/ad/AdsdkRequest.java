package com.zendanex.adsdk.ad;

/**
 * Builder of ad request settings: {@code forPlacement(placementId).setIconSize(iconSize).setAdCount(count)}.
 */
public final class AdsdkRequest {

    private AdsdkRequest() {
    }

    public static Builder forPlacement(String placementId) {
        return new Builder(placementId);
    }

    public static final class Builder extends AdRequest.Setting {

        Builder(String placementId) {
            super(placementId);
        }

        /** Icon size, e.g. "w50". */
        public Builder setIconSize(String iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        /** Number of ads to load. */
        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }
    }
}
