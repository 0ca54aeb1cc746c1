/*
 * Immutable postal address with optional coordinates, built only through UserAddressBuilder, whose
 * constructor takes the Locale that every address carries. The private constructor copies each
 * builder field and keeps latitude and longitude only as a pair. equals and hashCode cover all
 * fourteen fields, and toBuilder loads them back into a builder so a changed copy can be made.
 * Every field other than locale and the geocoder flag may be null.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import java.util.Locale;

public class UserAddress
{

  /**
   * Must be non-null: equals and hashCode call methods on it directly.
   */
  @NonNull
  private Locale locale;

  /**
   * Address parts are free-form strings stored as given; none is normalised or checked.
   */
  private String countryName;

  private String countryCode;

  private String adminArea;

  private String subAdminArea;

  private String locality;

  private String subLocality;

  private String thoroughfare;

  private String subThoroughfare;

  private String postalCode;

  /**
   * Boxed, so a missing coordinate is null and stays distinct from 0.0.
   */
  private Double latitude;

  private Double longitude;

  private String addressLine;

  /**
   * This flag is carried through equals, hashCode and toBuilder; it is false unless the builder
   * sets it.
   */
  private boolean areCoordinatesFromGeocoder;

  /**
   * Private, so every address comes from UserAddressBuilder.build.
   */
  private UserAddress(UserAddressBuilder builder)
  {
    this.locale = builder.locale;
    this.countryName = builder.countryName;
    this.countryCode = builder.countryCode;
    this.adminArea = builder.adminArea;
    this.subAdminArea = builder.subAdminArea;
    this.locality = builder.locality;
    this.subLocality = builder.subLocality;
    this.thoroughfare = builder.thoroughfare;
    this.subThoroughfare = builder.subThoroughfare;
    this.postalCode = builder.postalCode;
    // Coordinates are kept only when both are present. For example, a builder with latitude 51.5
    // and no longitude yields an address whose latitude and longitude are both null.
    if (builder.latitude != null && builder.longitude != null)
    {
      this.latitude = builder.latitude;
      this.longitude = builder.longitude;
    }
    this.addressLine = builder.addressLine;
    this.areCoordinatesFromGeocoder = builder.areCoordinatesFromGeocoder;
  }

  /**
   * Getters return the stored values directly; latitude and longitude may be null even when one of
   * them was set on the builder.
   */
  @NonNull
  public Locale getLocale()
  {
    return locale;
  }

  public String getCountryName()
  {
    return countryName;
  }

  public String getCountryCode()
  {
    return countryCode;
  }

  public String getAdminArea()
  {
    return adminArea;
  }

  public String getSubAdminArea()
  {
    return subAdminArea;
  }

  public String getLocality()
  {
    return locality;
  }

  public String getSubLocality()
  {
    return subLocality;
  }

  public String getThoroughfare()
  {
    return thoroughfare;
  }

  public String getSubThoroughfare()
  {
    return subThoroughfare;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  public Double getLatitude()
  {
    return latitude;
  }

  public Double getLongitude()
  {
    return longitude;
  }

  public String getAddressLine()
  {
    return addressLine;
  }

  public boolean isAreCoordinatesFromGeocoder()
  {
    return areCoordinatesFromGeocoder;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Uses a getClass comparison, so an instance of a subclass never equals a plain UserAddress.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    UserAddress that = (UserAddress) o;

    // The flag and locale are compared first, then each nullable field, where null matches only
    // null. Latitude and longitude go through Double.equals, so NaN equals NaN and 0.0 differs
    // from -0.0.
    if (areCoordinatesFromGeocoder != that.areCoordinatesFromGeocoder)
    {
      return false;
    }
    if (!locale.equals(that.locale))
    {
      return false;
    }
    if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
    {
      return false;
    }
    if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
    {
      return false;
    }
    if (adminArea != null ? !adminArea.equals(that.adminArea) : that.adminArea != null)
    {
      return false;
    }
    if (subAdminArea != null ? !subAdminArea.equals(that.subAdminArea) : that.subAdminArea != null)
    {
      return false;
    }
    if (locality != null ? !locality.equals(that.locality) : that.locality != null)
    {
      return false;
    }
    if (subLocality != null ? !subLocality.equals(that.subLocality) : that.subLocality != null)
    {
      return false;
    }
    if (thoroughfare != null ? !thoroughfare.equals(that.thoroughfare) : that.thoroughfare != null)
    {
      return false;
    }
    if (subThoroughfare != null ? !subThoroughfare.equals(that.subThoroughfare) : that.subThoroughfare != null)
    {
      return false;
    }
    if (postalCode != null ? !postalCode.equals(that.postalCode) : that.postalCode != null)
    {
      return false;
    }
    if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
    {
      return false;
    }
    if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
    {
      return false;
    }
    return addressLine != null ? addressLine.equals(that.addressLine) : that.addressLine == null;

  }

  @Override
  public int hashCode()
  {
    // Starts from locale's hash rather than 0 and folds in each field with the multiplier 31,
    // counting nulls as 0 and the flag, last, as 1 or 0. Example: with every nullable field null
    // and the flag true, the result is locale.hashCode() times 31 to the 13th power, plus 1,
    // computed with int overflow.
    int result = locale.hashCode();
    result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
    result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
    result = 31 * result + (adminArea != null ? adminArea.hashCode() : 0);
    result = 31 * result + (subAdminArea != null ? subAdminArea.hashCode() : 0);
    result = 31 * result + (locality != null ? locality.hashCode() : 0);
    result = 31 * result + (subLocality != null ? subLocality.hashCode() : 0);
    result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
    result = 31 * result + (subThoroughfare != null ? subThoroughfare.hashCode() : 0);
    result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
    result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (addressLine != null ? addressLine.hashCode() : 0);
    result = 31 * result + (areCoordinatesFromGeocoder ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // Builds the text with a StringBuilder; null fields print as the word null, and string fields
    // are wrapped in single quotes.
    final StringBuilder sb = new StringBuilder("UserAddress{");
    sb.append("locale=").append(locale);
    sb.append(", countryName='").append(countryName).append('\'');
    sb.append(", countryCode='").append(countryCode).append('\'');
    sb.append(", adminArea='").append(adminArea).append('\'');
    sb.append(", subAdminArea='").append(subAdminArea).append('\'');
    sb.append(", locality='").append(locality).append('\'');
    sb.append(", subLocality='").append(subLocality).append('\'');
    sb.append(", thoroughfare='").append(thoroughfare).append('\'');
    sb.append(", subThoroughfare='").append(subThoroughfare).append('\'');
    sb.append(", postalCode='").append(postalCode).append('\'');
    sb.append(", latitude=").append(latitude);
    sb.append(", longitude=").append(longitude);
    sb.append(", addressLine='").append(addressLine).append('\'');
    sb.append(", areCoordinatesFromGeocoder=").append(areCoordinatesFromGeocoder);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Seeds the builder with this address's locale and copies the other thirteen fields. Because
   * coordinates are stored only as a pair, the copy has both or neither.
   */
  public UserAddressBuilder toBuilder()
  {
    return new UserAddressBuilder(locale)
        .setCountryName(this.countryName)
        .setCountryCode(this.countryCode)
        .setAdminArea(this.adminArea)
        .setSubAdminArea(this.subAdminArea)
        .setLocality(this.locality)
        .setSubLocality(this.subLocality)
        .setThoroughfare(this.thoroughfare)
        .setSubThoroughfare(this.subThoroughfare)
        .setPostalCode(this.postalCode)
        .setLatitude(this.latitude)
        .setLongitude(this.longitude)
        .setAddressLine(this.addressLine)
        .setAreCoordinatesFromGeocoder(this.areCoordinatesFromGeocoder);
  }

  /**
   * Mutable, chainable collector. The locale is fixed at construction and has no setter; every
   * other field stays null or false until set.
   */
  public static class UserAddressBuilder
  {
    @NonNull
    private Locale locale;

    private String countryName;

    private String countryCode;

    private String adminArea;

    private String subAdminArea;

    private String locality;

    private String subLocality;

    private String thoroughfare;

    private String subThoroughfare;

    private String postalCode;

    private Double latitude;

    private Double longitude;

    private String addressLine;

    private boolean areCoordinatesFromGeocoder;

    /**
     * The locale passed here is the only required input; nothing else is checked before build.
     */
    public UserAddressBuilder(@NonNull Locale locale)
    {
      this.locale = locale;
    }

    public UserAddressBuilder setCountryName(String countryName)
    {
      this.countryName = countryName;
      return this;
    }

    public UserAddressBuilder setCountryCode(String countryCode)
    {
      this.countryCode = countryCode;
      return this;
    }

    public UserAddressBuilder setAdminArea(String adminArea)
    {
      this.adminArea = adminArea;
      return this;
    }

    public UserAddressBuilder setSubAdminArea(String subAdminArea)
    {
      this.subAdminArea = subAdminArea;
      return this;
    }

    public UserAddressBuilder setLocality(String locality)
    {
      this.locality = locality;
      return this;
    }

    public UserAddressBuilder setSubLocality(String subLocality)
    {
      this.subLocality = subLocality;
      return this;
    }

    public UserAddressBuilder setThoroughfare(String thoroughfare)
    {
      this.thoroughfare = thoroughfare;
      return this;
    }

    public UserAddressBuilder setSubThoroughfare(String subThoroughfare)
    {
      this.subThoroughfare = subThoroughfare;
      return this;
    }

    public UserAddressBuilder setPostalCode(String postalCode)
    {
      this.postalCode = postalCode;
      return this;
    }

    /**
     * Setting only one of latitude and longitude is allowed here, but the UserAddress constructor
     * discards it.
     */
    public UserAddressBuilder setLatitude(Double latitude)
    {
      this.latitude = latitude;
      return this;
    }

    public UserAddressBuilder setLongitude(Double longitude)
    {
      this.longitude = longitude;
      return this;
    }

    public UserAddressBuilder setAddressLine(String addressLine)
    {
      this.addressLine = addressLine;
      return this;
    }

    public UserAddressBuilder setAreCoordinatesFromGeocoder(boolean areCoordinatesFromGeocoder)
    {
      this.areCoordinatesFromGeocoder = areCoordinatesFromGeocoder;
      return this;
    }

    /**
     * Performs no checks; the pair rule for coordinates is applied inside the private constructor.
     */
    public UserAddress build()
    {
      return new UserAddress(this);
    }
  }

}
