/*
 * Empty marker class; CameraBinder casts its bound items to this type.
 */
package com.prilanor.fancykey.themeedit.binder;

public class CameraTag {


    public CameraTag() {
    }
}
