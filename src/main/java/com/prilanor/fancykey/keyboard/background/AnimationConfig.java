/*
 * Holds the settings for the animated background item: image path, motion type, speed limits,
 * deceleration length, frame interval and the item's position as a fraction of the view size. The
 * file constructor loads an XML properties file, copies every key into a string map, and then
 * parses each field from that map with a fallback default. The full constructor and the two
 * factory presets set the fields directly. RotationState, AnimationView and RenderThread read the
 * package-private fields directly rather than through getters.
 */
package com.prilanor.fancykey.keyboard.background;

import android.support.annotation.NonNull;

import com.prilanor.fancykey.util.CacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class AnimationConfig {
  /**
   * Raw key/value strings from the loaded file. Only the file constructor fills this map, so the
   * read helpers return their defaults for any config built another way.
   */
  private HashMap<String, String> values = new HashMap<>(10);

  String imagePath;
  String motionType;
  double maxSpeed;
  double minSpeed;
  double activeSpeed;
  int decelerateFrames;
  int frameIntervalMillis;
  float relativePositionX;
  float relativePositionY;

  public AnimationConfig() {

  }

  public AnimationConfig(File configFile) throws IOException {
    values.clear();
    FileInputStream in = null;

    try {
      in = new FileInputStream(configFile);
      Properties pro = new Properties();
      // The file must be in the Properties XML format. A parse or read failure propagates as an
      // IOException, and the finally block still closes the stream.
      pro.loadFromXML(in);
      @SuppressWarnings("unchecked")
      Set<String> set = (Set<String>) (Set) pro.keySet();
      for (String o : set) {
        values.put(o, pro.getProperty(o));
      }

      imagePath = readString("img_path", "dynamic.png");
      motionType = readString("motion_type", "rotation");
      maxSpeed = readDouble("max_speed", 10);
      minSpeed = readDouble("min_speed", 0);
      activeSpeed = readDouble("active_speed", 1);
      decelerateFrames = readInt("decelerate_frame_count", 100);
      frameIntervalMillis = readInt("frame_interval_mills", 32);
      // The item is drawn at width * x and height * y, so 0.5 and 0.5 place its centre in the
      // middle of the view.
      relativePositionX = readFloat("relative_position_x", 0.5f);
      relativePositionY = readFloat("relative_position_y", 0.5f);
    } finally {
      CacheUtils.closeQuietly(in);
    }
  }

  public AnimationConfig(String imagePath, String motionType, double maxSpeed, double minSpeed,
      double activeSpeed, int decelerateFrames, int frameIntervalMillis, float relativePositionX,
      float relativePositionY) {
    this.imagePath = imagePath;
    this.motionType = motionType;
    this.maxSpeed = maxSpeed;
    this.minSpeed = minSpeed;
    this.activeSpeed = activeSpeed;
    this.decelerateFrames = decelerateFrames;
    this.frameIntervalMillis = frameIntervalMillis;
    this.relativePositionX = relativePositionX;
    this.relativePositionY = relativePositionY;

  }

  @NonNull
  public static AnimationConfig createDefault() {
    // Default preset with no image path. Speed is capped at 100 degrees per frame, each start adds
    // 3, and deceleration lasts 100 frames.
    return new AnimationConfig(null, "rotation", 100.0, 0, 3, 100, 32, 0.5f, 0.5f);
  }

  @NonNull
  public static AnimationConfig createStill() {
    // With maxSpeed and activeSpeed both 0, applyConfig leaves the speed at 0 from rest, so the
    // item does not spin.
    return new AnimationConfig(null, "rotation", 0, 0, 0, 1, 32, 0.5f, 0.5f);
  }

  int readInt(String key, int defaultV) {
    String value = values.get(key);
    // A malformed number throws NumberFormatException. This is unchecked, so it escapes the file
    // constructor without being wrapped in an IOException.
    return value != null ? Integer.valueOf(value) : defaultV;
  }

  String readString(String key, String defaultV) {
    String value = values.get(key);
    return value == null ? defaultV : value;
  }

  double readDouble(String key, double defaultV) {
    String value = values.get(key);
    return value != null ? Double.valueOf(value) : defaultV;
  }

  float readFloat(String key, float defaultV) {
    String value = values.get(key);
    return value != null ? Float.valueOf(value) : defaultV;
  }

  public String getImagePath() {
    return imagePath;
  }
}
