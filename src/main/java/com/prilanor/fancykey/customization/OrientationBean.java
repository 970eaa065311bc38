/*
 * Holds one object as both its landscape and its portrait value; the constructor stores the same
 * reference in each, and nothing can change them later.
 */
package com.prilanor.fancykey.customization;

import java.io.Serializable;

public class OrientationBean implements Serializable {
    private Object landscape;
    private Object portrait;

    public OrientationBean(Object metaBean) {
        landscape = metaBean;
        portrait = metaBean;
    }

    public Object getLandscape() {
        return landscape;
    }

    public Object getPortrait() {
        return portrait;
    }
}
