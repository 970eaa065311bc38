/*
 * Maps the numeric ad source type codes, the same codes createSources uses, to short labels for
 * event tracking; any other code, including 7, gives "UnKnow".
 */
package com.prilanor.adstrategy;

public class AdSourceNames {

    public static String getSourceName(int type) {
        String name = "UnKnow";
        switch (type) {
            case 1:
                name = "FB";
                break;
            case 2:
                name = "AdmobAdvanced";
                break;
            case 3:
                name = "Kika";
                break;
            case 4:
                name = "Mopub";
                break;
            case 5:
                name = "FBInterstitial";
                break;
            case 6:
                name = "AdmobInterstitial";
                break;
            case 8:
                name = "FBBanner";
                break;
            default:
                name = "UnKnow";
        }
        return name;
    }

}
