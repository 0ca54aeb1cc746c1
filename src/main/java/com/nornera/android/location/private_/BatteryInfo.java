/*
 * Captures a battery snapshot from a battery-status Intent and translates BatteryManager constants
 * into internal codes whose ranges do not overlap across health, plugged and status. fromIntent
 * feeds a BatteryInfoBuilder through five parse steps, one per extra, and build copies whatever
 * was set into the snapshot. The codes come back out as string values in toMap and as constant
 * names in toString. equals and hashCode compare all five fields, which lets a caller tell whether
 * a new reading differs from the last one.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to encapsulate battery data.
 * Internal codes: health 1-7, plugged 8-10, status 11-15.
 */
public class BatteryInfo
{
  /**
   * Each code field holds an internal code from the class comment, or 0 when the intent lacked the
   * value, because unset builder fields leave the Java default.
   */
  @VisibleForTesting int        health;
  @VisibleForTesting int        plugged;
  @VisibleForTesting int        status;
  @VisibleForTesting float      level;
  @VisibleForTesting int        temperature;
  
  /**
   * Copies only builder values that were set; the boxed builder fields stay null until their
   * setter runs, so untouched fields remain 0 or 0.0f.
   */
  private BatteryInfo(BatteryInfoBuilder builder) {
    if(builder.health != null) {
      health = builder.health;
    }
    if(builder.plugged != null) {
      plugged = builder.plugged;
    }
    if(builder.status != null) {
      status = builder.status;
    }
    if(builder.level != null) {
      level = builder.level;
    }
    if(builder.temperature != null) {
      temperature = builder.temperature;
    }
  }
  
  public Map<String, Serializable> toMap() {
    Map<String, Serializable> map = new HashMap<>();
    // Level and temperature are always written, even as defaults; the three codes below are
    // written only when they match a known internal code, so a code of 0 leaves its key out of the
    // map.
    map.put("level", level);
    map.put("temperature", temperature);
    switch (health) {
      case 1:
        map.put("health", "cold");
        break;
      case 2:
        map.put("health", "dead");
        break;
      case 3:
        map.put("health", "good");
        break;
      case 4:
        map.put("health", "overheat");
        break;
      case 5:
        map.put("health", "over_voltage");
        break;
      case 6:
        map.put("health", "unknown");
        break;
      case 7:
        map.put("health", "unspecified_failure");
        break;
    }
    switch (plugged) {
      case 8:
        map.put("plugged_method", "ac");
        break;
      case 9:
        map.put("plugged_method", "usb");
        break;
      case 10:
        map.put("plugged_method", "wireless");
        break;
    }
    switch (status) {
      case 11:
        map.put("status", "charging");
        break;
      case 12:
        map.put("status", "discharging");
        break;
      case 13:
        map.put("status", "full");
        break;
      case 14:
        map.put("status", "not_charging");
        break;
      case 15:
        map.put("status", "unknown");
        break;
    }
    return map;
  }
  
  /**
   * Fields are boxed so build can tell a value that was never set (null) from a real 0.
   */
  public static class BatteryInfoBuilder {
    Integer         health;
    Integer         plugged;
    Integer         status;
    Float           level;
    Integer         temperature;
    
    public BatteryInfoBuilder() {}
    
    public BatteryInfo build() {
      return new BatteryInfo(this);
    }
  
    public BatteryInfoBuilder setHealth(int health) {
      this.health = health;
      return this;
    }
  
    public BatteryInfoBuilder setPlugged(int plugged) {
      this.plugged = plugged;
      return this;
    }
  
    public BatteryInfoBuilder setStatus(int status) {
      this.status = status;
      return this;
    }
  
    public BatteryInfoBuilder setLevel(float level) {
      this.level = level;
      return this;
    }
  
    public BatteryInfoBuilder setTemperature(int temperature) {
      this.temperature = temperature;
      return this;
    }
  }
  
  /**
   * Each parse step reads one extra and calls its setter only when the value is present and
   * meaningful, so missing extras leave the builder field null.
   */
  static BatteryInfo fromIntent(Intent intent) {
    BatteryInfo.BatteryInfoBuilder builder = new BatteryInfo.BatteryInfoBuilder();
    
    parseHealth(intent, builder);
    parsePlugged(intent, builder);
    parseStatus(intent, builder);
    parseLevel(intent, builder);
    parseTemperature(intent, builder);
    
    return builder.build();
  }
  
  private static void parseTemperature(Intent intent, BatteryInfoBuilder builder)
  {
    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    // 0 is both the missing-extra default and a skipped reading, so a temperature of 0 or below is
    // not recorded.
    if (temperature > 0) {
      builder.setTemperature(temperature);
    }
  }
  
  private static void parseLevel(Intent intent, BatteryInfoBuilder builder)
  {
    // Divides level by scale in float arithmetic, so level 45 with scale 100 gives 0.45. A result
    // of 0 or below is not stored, which leaves level at 0.0f.
    float batteryLevel = (float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    if (batteryLevel > 0) {
      builder.setLevel(batteryLevel);
    }
  }
  
  private static void parseStatus(Intent intent, BatteryInfoBuilder builder)
  {
    int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // The -1 default marks a missing extra; any other value is mapped, and values not listed
    // become 15.
    if (batteryStatus != -1) {
      switch (batteryStatus) {
        case BatteryManager.BATTERY_STATUS_CHARGING:
          batteryStatus = 11;
          break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
          batteryStatus = 12;
          break;
        case BatteryManager.BATTERY_STATUS_FULL:
          batteryStatus = 13;
          break;
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
          batteryStatus = 14;
          break;
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
        default:
          batteryStatus = 15;
          break;
      }
      builder.setStatus(batteryStatus);
    }
  }
  
  private static void parsePlugged(Intent intent, BatteryInfoBuilder builder)
  {
    int batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    // 0 means not plugged or missing; every nonzero value other than USB and wireless, AC
    // included, maps to 8.
    if (batteryPlugged != 0) {
      switch (batteryPlugged) {
        case BatteryManager.BATTERY_PLUGGED_USB:
          batteryPlugged = 9;
          break;
        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
          batteryPlugged = 10;
          break;
        case BatteryManager.BATTERY_PLUGGED_AC:
        default:
          batteryPlugged = 8;
          break;
      }
      builder.setPlugged(batteryPlugged);
    }
  }
  
  private static void parseHealth(Intent intent, BatteryInfoBuilder builder)
  {
    int batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
    // 0 is the missing default and is skipped; unlisted nonzero values fall to 6, like
    // BATTERY_HEALTH_UNKNOWN.
    if (batteryHealth != 0) {
      switch (batteryHealth) {
        case BatteryManager.BATTERY_HEALTH_COLD:
          batteryHealth = 1;
          break;
        case BatteryManager.BATTERY_HEALTH_DEAD:
          batteryHealth = 2;
          break;
        case BatteryManager.BATTERY_HEALTH_GOOD:
          batteryHealth = 3;
          break;
        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
          batteryHealth = 4;
          break;
        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
          batteryHealth = 5;
          break;
        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
          batteryHealth = 7;
          break;
        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
        default:
          batteryHealth = 6;
          break;
      }
      builder.setHealth(batteryHealth);
    }
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    
    BatteryInfo that = (BatteryInfo) o;
    
    if (health != that.health) return false;
    if (plugged != that.plugged) return false;
    if (status != that.status) return false;
    // Float.compare is used for level so that two NaN levels compare as equal.
    if (Float.compare(that.level, level) != 0) return false;
    return temperature == that.temperature;
  }
  
  @Override
  public int hashCode()
  {
    int result = health;
    result = 31 * result + plugged;
    result = 31 * result + status;
    // -0.0f compares equal to +0.0f in this test, so both levels hash to 0.
    result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
    result = 31 * result + temperature;
    return result;
  }
  
  @Override
  public String toString()
  {
    // Prints names instead of codes; the three name helpers return an empty string for codes
    // outside their ranges, such as an unset 0.
    return "BatteryInfo{" +
        "batteryHealth=" + healthName() +
        ", batteryPlugged=" + pluggedName() +
        ", batteryStatus=" + statusName() +
        ", level=" + level +
        ", temperature=" + temperature +
        '}';
  }
  
  private String healthName()
  {
    if (health == 1) return "BATTERY_HEALTH_COLD";
    else if (health == 2) return "BATTERY_HEALTH_DEAD";
    else if (health == 3) return "BATTERY_HEALTH_GOOD";
    else if (health == 4) return "BATTERY_HEALTH_OVERHEAT";
    else if (health == 5) return "BATTERY_HEALTH_OVER_VOLTAGE";
    else if (health == 6) return "BATTERY_HEALTH_UNKNOWN";
    else if (health == 7) return "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
    else return "";
  }
  
  private String pluggedName()
  {
    if (plugged == 8) return "BATTERY_PLUGGED_AC";
    else if (plugged == 9) return "BATTERY_PLUGGED_USB";
    else if (plugged == 10) return "BATTERY_PLUGGED_WIRELESS";
    else return "";
  }
  
  private String statusName()
  {
    if (status == 11) return "BATTERY_STATUS_CHARGING";
    else if (status == 12) return "BATTERY_STATUS_DISCHARGING";
    else if (status == 13) return "BATTERY_STATUS_FULL";
    else if (status == 14) return "BATTERY_STATUS_NOT_CHARGING";
    else if (status == 15) return "BATTERY_STATUS_UNKNOWN";
    else return "";
  }
}
