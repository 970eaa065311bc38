package com.zendanex.adsdk.ad;

import android.content.Context;

import java.util.Map;

/**
 * One native ad as the SDK hands it out, whatever source (own server, Admob, Facebook) filled it.
 * Items are map keys in the managers, so equality is identity.
 */
public class AdItem {
    private String adId;
    private String placementId;
    private String adType;
    private String source;
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private Map<String, String> imageUrls;
    private String callToAction;
    private String downloadUrl;
    private String landingUrl;
    private String videoUrl;
    private int rating;
    private int impressionCount;
    private Map<String, String> extras;

    public AdItem() {
    }

    public AdItem(Context context, String placementId, String imageUrl) {
        this.placementId = placementId;
        this.imageUrl = imageUrl;
    }

    /** Copies every field of another item, for wrappers that add a source's own ad object. */
    protected AdItem(AdItem other) {
        adId = other.adId;
        placementId = other.placementId;
        adType = other.adType;
        source = other.source;
        title = other.title;
        description = other.description;
        iconUrl = other.iconUrl;
        imageUrl = other.imageUrl;
        imageUrls = other.imageUrls;
        callToAction = other.callToAction;
        downloadUrl = other.downloadUrl;
        landingUrl = other.landingUrl;
        videoUrl = other.videoUrl;
        rating = other.rating;
        impressionCount = other.impressionCount;
        extras = other.extras;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    // The Facebook path and the Admob listeners name the same fields differently: setSource and
    // setAdSource, setTitle and setAdTitle, setDescription and setAdDescription, setIconUrl and
    // setAdIcon.
    public void setSource(String source) {
        this.source = source;
    }

    public void setAdSource(String source) {
        this.source = source;
    }

    /** "FB" or "AM" for the ads of those networks. */
    public String getAdSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdTitle(String title) {
        this.title = title;
    }

    /** The ad's body text. */
    public String getBody() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAdIcon(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Image urls keyed by size, e.g. "1200x628". */
    public void setImageUrls(Map<String, String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getRating() {
        return rating;
    }

    /** 0, 1 or 2 resolves the click url over HTTP, 3 through a WebView. */
    public int getImpressionCount() {
        return impressionCount;
    }

    /** Extra values (desc, title, strategy) sent along with the ad's tracking events. */
    public Map<String, String> getHeaders() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
