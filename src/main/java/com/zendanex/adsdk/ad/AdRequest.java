package com.zendanex.adsdk.ad;

import java.util.Map;

/**
 * Holder of the request setting that every ad source receives.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * What to load: the placement (object id), the ad count and sizes, and optionally the source
     * and the Facebook placement to use.
     */
    public static class Setting {
        String oid;
        String pkgName;
        String size;
        String iconSize;
        int adCount;
        String category;
        String adSource;
        String requestSource;
        String facebookPlacementId;
        Map<String, String> extraParams;

        public Setting(String oid) {
            this.oid = oid;
        }

        // getOid, getObjId and getPlacementId are the names different callers use for the one
        // object id, as are getPkgName and getPackageName for the package name.
        public String getOid() {
            return oid;
        }

        public String getObjId() {
            return oid;
        }

        public String getPlacementId() {
            return oid;
        }

        public void setPlacementId(String placementId) {
            this.oid = placementId;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getPackageName() {
            return pkgName;
        }

        /** Image size as "WxH", e.g. "100x100". */
        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getIconSize() {
            return iconSize;
        }

        public int getAdCount() {
            return adCount;
        }

        public String getCategory() {
            return category;
        }

        /** "XM" (own server), "AM" (Admob) or "FB" (Facebook); null lets the controller choose. */
        public String getAdSource() {
            return adSource;
        }

        public String getRequestSource() {
            return requestSource;
        }

        public String getFacebookPlacementId() {
            return facebookPlacementId;
        }

        public Map<String, String> getExtraParams() {
            return extraParams;
        }

        /** A single-ad load asks for one ad when no count was given. */
        public void prepareRequest() {
            if (adCount <= 0) {
                adCount = 1;
            }
        }
    }
}
