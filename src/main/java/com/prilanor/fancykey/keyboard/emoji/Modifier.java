/*
 * A serializable pair of a name and an affix, with no setters. origin() builds the one named
 * "origin" with an empty affix.
 */
package com.prilanor.fancykey.keyboard.emoji;

import java.io.Serializable;

public class Modifier implements Serializable {
  private String name;
  private String affix;

  public static Modifier origin() {
    Modifier m = new Modifier();
    m.name = "origin";
    m.affix = "";
    return m;
  }

  public String getName() {
    return name;
  }

  public String getAffix() {
    return affix;
  }
}
