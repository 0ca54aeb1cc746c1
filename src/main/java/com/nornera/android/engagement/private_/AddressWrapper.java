/*
 * Converts one address between three forms: annotated fields that JsonModel reads from and writes
 * to JSON, the package's UserAddress, and Android's Address. Each constructor fills the same
 * fields from one source, and toModel or toAndroidAddress builds the other forms from them. The
 * locale is kept as a string, and a null locale becomes the device default when an object is
 * built. Coordinates are nullable, and the geocoder flag decides whether toAndroidAddress copies
 * them.
 */
package com.nornera.android.engagement.private_;

import android.location.Address;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.LocaleConverter;
import com.nornera.android.core.network.SerializationException;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Wraps a user address so it can be serialized to and from JSON.
 */
public class AddressWrapper extends JsonModel
{

	/**
	 * Holds the string form from LocaleConverter; null means the default locale is used when
	 * toModel or toAndroidAddress runs.
	 */
	@JsonField(name = "locale")
	private String locale;

	@JsonField(name = "country_name")
	private String countryName;

	@JsonField(name = "country_code")
	private String countryCode;

	@JsonField(name = "admin_area")
	private String adminArea;

	@JsonField(name = "sub_admin_area")
	private String subAdminArea;

	@JsonField(name = "locality")
	private String locality;

	@JsonField(name = "sub_locality")
	private String subLocality;

	@JsonField(name = "thoroughfare")
	private String thoroughfare;

	@JsonField(name = "sub_thoroughfare")
	private String subThoroughfare;

	@JsonField(name = "postal_code")
	private String postalCode;

	/**
	 * Boxed so null can mean "no coordinate"; toAndroidAddress copies coordinates only when both
	 * latitude and longitude are non-null.
	 */
	@JsonField(name = "latitude")
	private Double latitude;

	@JsonField(name = "longitude")
	private Double longitude;

	@JsonField(name = "address_line")
	private String addressLine;

	/**
	 * When true, toAndroidAddress leaves the Android address without coordinates; the Address
	 * constructor always sets it to false.
	 */
	@JsonField(name = "are_coordinates_from_geocoder")
	private boolean areCoordinatesFromGeocoder;

	/**
	 * Used for serialization
	 */
    public AddressWrapper()
    {
    }

	/**
	 * Constructs a new address wrapper model from JSON
	 *
	 * @param jsonObject The json representation of the model
	 * @throws SerializationException thrown if the JSON is invalid or the required fields aren't present
	 */
    public AddressWrapper(@NonNull JSONObject jsonObject)
            throws SerializationException
    {
        // The no-argument constructor runs first, then parseFromJSON reads the object, and any
        // SerializationException propagates to the caller.
        this();
        parseFromJSON(jsonObject);
    }

	/**
	 * Constructs the model from the private address model
	 *
	 * @param userAddress the private address
	 */
	public AddressWrapper(@NonNull UserAddress userAddress)
	{
		// The locale is converted as given, with no fallback to the default as in the Address
		// constructor.
		this.locale = LocaleConverter.toLocaleString(userAddress.getLocale());
		this.countryName = userAddress.getCountryName();
		this.countryCode = userAddress.getCountryCode();
		this.adminArea = userAddress.getAdminArea();
		this.subAdminArea = userAddress.getSubAdminArea();
		this.locality = userAddress.getLocality();
		this.subLocality = userAddress.getSubLocality();
		this.thoroughfare = userAddress.getThoroughfare();
		this.subThoroughfare = userAddress.getSubThoroughfare();
		this.postalCode = userAddress.getPostalCode();
		this.latitude = userAddress.getLatitude();
		this.longitude = userAddress.getLongitude();
		this.addressLine = userAddress.getAddressLine();
		this.areCoordinatesFromGeocoder = userAddress.isAreCoordinatesFromGeocoder();
	}

	/**
	 * Constructs the model from an Android Address
	 *
	 * @param userAddress The model to construct from
	 */
	public AddressWrapper(@NonNull Address userAddress)
	{
		this.locale = LocaleConverter.toLocaleString(userAddress.getLocale() != null ? userAddress.getLocale() : Locale.getDefault());
		this.countryName = userAddress.getCountryName();
		this.countryCode = userAddress.getCountryCode();
		this.adminArea = userAddress.getAdminArea();
		this.subAdminArea = userAddress.getSubAdminArea();
		this.locality = userAddress.getLocality();
		this.subLocality = userAddress.getSubLocality();
		this.thoroughfare = userAddress.getThoroughfare();
		this.subThoroughfare = userAddress.getSubThoroughfare();
		this.postalCode = userAddress.getPostalCode();
		// Address.getLatitude and getLongitude throw when the value is unset, so both are checked;
		// if either is missing, both fields stay null and no half-set pair is kept.
		if (userAddress.hasLatitude() && userAddress.hasLongitude())
		{
			this.latitude = userAddress.getLatitude();
			this.longitude = userAddress.getLongitude();
		}
		// Only the address line at index 0 is kept; any further lines of the Android address are
		// dropped.
		this.addressLine = userAddress.getAddressLine(0);
		this.areCoordinatesFromGeocoder = false;
	}

	/**
	 * Gets a private representation of this class
	 *
	 * @return The private model
	 */
	public UserAddress toModel()
	{
		// A null locale is replaced by the default locale at the time of this call, not at
		// construction.
		return new UserAddress.UserAddressBuilder(locale != null ? LocaleConverter.toLocale(locale) : Locale.getDefault())
				.setCountryName(countryName)
				.setCountryCode(countryCode)
				.setAdminArea(adminArea)
				.setSubAdminArea(subAdminArea)
				.setLocality(locality)
				.setSubLocality(subLocality)
				.setThoroughfare(thoroughfare)
				.setSubThoroughfare(subThoroughfare)
				.setPostalCode(postalCode)
				.setLatitude(latitude)
				.setLongitude(longitude)
				.setAddressLine(addressLine)
				.setAreCoordinatesFromGeocoder(areCoordinatesFromGeocoder)
				.build();
	}

	/**
	 * Converts this model into an Android Address
	 *
	 * @return The Android address
	 */
	public Address toAndroidAddress()
	{
		Address address = new Address(locale != null ? LocaleConverter.toLocale(locale) : Locale.getDefault());
		address.setCountryName(countryName);
		address.setCountryCode(countryCode);
		address.setAdminArea(adminArea);
		address.setSubAdminArea(subAdminArea);
		address.setLocality(locality);
		address.setSubLocality(subLocality);
		address.setThoroughfare(thoroughfare);
		address.setSubThoroughfare(subThoroughfare);
		address.setPostalCode(postalCode);
		// For example, latitude 1.5 with a null longitude sets no coordinates, and a true geocoder
		// flag sets none even when both values are present.
		if (!areCoordinatesFromGeocoder && latitude != null && longitude != null)
		{
			address.setLatitude(latitude);
			address.setLongitude(longitude);
		}
		// Writes only index 0, which matches the single line taken in the Address constructor.
		address.setAddressLine(0, addressLine);
		return address;
	}
}
