package com.prilanor.adstrategy.loader;

import android.content.Context;

import com.prilanor.adstrategy.AdWrapper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base of every ad-source loader. Subclasses set unit id, type and placement ids in their
 * constructor and emit at most one AdWrapper per subscription.
 */
public abstract class AdLoaderBase {

  private String unitId;
  private int type;
  /**
   * Starts empty so that pickPlacementId works before setPlacementIds is called. Passing null
   * later makes picking throw.
   */
  private List<String> placementIds = new ArrayList<>();

  public AdLoaderBase() {

  }

  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * The caller's list is stored, not copied, so later changes to it affect picking.
   */
  public void setPlacementIds(List<String> placementIds) {
    this.placementIds = placementIds;
  }

  // Picks one of the placement ids at random, or "" when there are none.
  protected String pickPlacementId() {
    // The choice is uniform; with three ids the index is 0, 1 or 2.
    return placementIds.size() == 0 ? "" : placementIds.get(new Random().nextInt(placementIds.size()));
  }

  // Whether a freshly loaded ad is destroyed instead of emitted.
  protected boolean shouldDiscard() {
    return false;
  }

  public String getUnitId() {
    return unitId;
  }

  public abstract Observable<AdWrapper> load(Context ctx);
}
