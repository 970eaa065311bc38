package com.zendanex.adsdk.ad;

/**
 * Builder of ad request settings: {@code a_2.a(placementId).f(iconSize).a(count)}.
 */
public final class a_2 {

    private a_2() {
    }

    public static a a(String placementId) {
        return new a(placementId);
    }

    public static final class a extends AdRequest.Setting {

        a(String placementId) {
            super(placementId);
        }

        /** Icon size, e.g. "w50". */
        public a f(String iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        /** Number of ads to load. */
        public a a(int count) {
            this.adCount = count;
            return this;
        }
    }
}
