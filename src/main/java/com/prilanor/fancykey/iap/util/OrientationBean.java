package com.prilanor.fancykey.iap.util;

import java.io.Serializable;

public class OrientationBean implements Serializable {

  // no matter what ,portrait is auto created by landscape
  private Object landscape ;
  private Object portrait ;

  /**
   * Both orientations start as the same object reference.
   */
  public OrientationBean(Object landscape) {
    this.landscape = landscape;
    this.portrait = landscape;
  }

  public Object getLandscape() {
    return landscape;
  }

  public Object getPortrait() {
    return portrait;
  }
}
