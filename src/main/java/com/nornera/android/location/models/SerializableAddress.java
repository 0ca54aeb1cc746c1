/*
 * A plain holder for the address parts the SDK keeps. It is filled through setters one field at a
 * time and read back through the matching getters, and every field starts null and may stay null.
 */
package com.nornera.android.location.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * The parts of a postal address that the location SDK keeps (android.location.Address is not
 * serializable).
 */
public class SerializableAddress
    implements Serializable
{

  /**
   * No serialVersionUID is declared, so Java computes one from the class structure. Adding,
   * removing or retyping fields changes it, and copies serialized before the change no longer read
   * back.
   */
  private String countryCode;
  private String countryName;
  private String adminArea;
  private String subAdminArea;
  private String locality;
  private String subLocality;
  private String thoroughfare;
  private String subThoroughfare;
  private String postalCode;
  /**
   * Locale is Serializable like the String fields, so default Java serialization covers the whole
   * object.
   */
  private Locale locale;

  /**
   * Leaves every field null, so callers set only the parts of the address they have.
   */
  public SerializableAddress()
  {
  }

  public String getCountryCode()
  {
    return countryCode;
  }

  public void setCountryCode(String countryCode)
  {
    this.countryCode = countryCode;
  }

  public String getCountryName()
  {
    return countryName;
  }

  public void setCountryName(String countryName)
  {
    this.countryName = countryName;
  }

  public String getAdminArea()
  {
    return adminArea;
  }

  public void setAdminArea(String adminArea)
  {
    this.adminArea = adminArea;
  }

  public String getSubAdminArea()
  {
    return subAdminArea;
  }

  public void setSubAdminArea(String subAdminArea)
  {
    this.subAdminArea = subAdminArea;
  }

  public String getLocality()
  {
    return locality;
  }

  public void setLocality(String locality)
  {
    this.locality = locality;
  }

  public String getSubLocality()
  {
    return subLocality;
  }

  public void setSubLocality(String subLocality)
  {
    this.subLocality = subLocality;
  }

  public String getThoroughfare()
  {
    return thoroughfare;
  }

  public void setThoroughfare(String thoroughfare)
  {
    this.thoroughfare = thoroughfare;
  }

  public String getSubThoroughfare()
  {
    return subThoroughfare;
  }

  public void setSubThoroughfare(String subThoroughfare)
  {
    this.subThoroughfare = subThoroughfare;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  @Override
  public String toString()
  {
    // Prints only the country code and locality; the street, sub-areas and postal code are left
    // out of the string.
    return "SerializableAddress{countryCode='" + countryCode + "', locality='" + locality + "'}";
  }
}
