/*
 * Requests a single native ad from the Adsdk SDK per subscription, using a randomly picked
 * placement id and the icon size "w50". The first item of the returned list is emitted in an
 * AdWrapper, and then the Observable completes. An empty list or a failure callback ends it with
 * an error instead. EventTracker records request, fill and fill failure under the unit id and the
 * Adsdk source label.
 */
package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.prilanor.adstrategy.AdSourceNames;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.fancykey.EventTracker;
import com.zalrara.pluto.b.AdsdkFacade;
import com.zendanex.adsdk.ad.AdsdkRequest;
import com.zendanex.adsdk.c.AdsdkCallbacks;
import com.zendanex.adsdk.c.AdsdkListItem;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class AdsdkNativeLoader extends AdLoaderBase {
    public static String adType = AdSourceNames.getSourceName(3);

    public AdsdkNativeLoader(List<String> placementIds, String unitId) {
        super();
        setPlacementIds(placementIds);
        setUnitId(unitId);
        setType(3);
    }

    @Override
    public Observable<AdWrapper> load(Context ctx) {
        return Observable.create((ObservableOnSubscribe<AdWrapper>) emitter -> {
            AdsdkRequest.Builder request = AdsdkRequest.forPlacement(pickPlacementId()).setIconSize("w50").setAdCount(1);
            // Unlike the AdMob and Facebook loaders, this loader logs the request before the SDK
            // call is made.
            EventTracker.getInstance().logRequest(getUnitId(), adType);
            AdsdkFacade.loadAdList(request, new AdsdkCallbacks.ListCallback() {
                @Override
                public void onListLoaded(List<AdsdkListItem> list) {
                    if (shouldDiscard()) {
                        // Every item in a discarded list is unregistered from any view before it
                        // is destroyed.
                        for (AdsdkListItem item : list) {
                            AdsdkFacade.unregisterView(item);
                            AdsdkFacade.destroyAd(item);
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            // Only the first item is used, even if the list has more. An empty
                            // list errors with "no ad", yet the fill below is still logged.
                            if (list.size() > 0) {
                                emitter.onNext(new AdWrapper(list.get(0)));
                                emitter.onComplete();
                            } else {
                                emitter.onError(new RuntimeException("no ad"));
                            }
                        }
                        EventTracker.getInstance().logFill(getUnitId(), adType);
                    }
                }

                @Override
                public void onListFailed(String s, int i) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Exception(s));
                    }
                    EventTracker.getInstance().logFillFailed(getUnitId(), adType, s);
                }
            });
        });
    }

}
