/*
 * Carries a postal address between the SerializableAddress model and a JsonModel whose fields are
 * tagged with flat JSON keys. One constructor copies every component in from a
 * SerializableAddress, and toAddress copies them back out into a fresh instance, so the pair
 * round-trips all ten values. The locale is the one field that changes form: it is held as a
 * string and converted through LocaleConverter in each direction.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.LocaleConverter;
import com.nornera.android.location.models.SerializableAddress;

public class AddressRecord
        extends JsonModel
{

    @JsonField(name = "country")
    private String country;

    @JsonField(name = "country_name")
    private String countryName;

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

    @JsonField(name = "locale")
    private String locale;

    /**
     * Leaves every field null, so toAddress on a record never filled passes null to every setter;
     * the locale instead gets whatever LocaleConverter.toLocale returns for null.
     */
    public AddressRecord()
    {

    }

    public AddressRecord(@NonNull final SerializableAddress serializableAddress)
    {
        country = serializableAddress.getCountryCode();
        countryName = serializableAddress.getCountryName();
        adminArea = serializableAddress.getAdminArea();
        subAdminArea = serializableAddress.getSubAdminArea();
        locality = serializableAddress.getLocality();
        subLocality = serializableAddress.getSubLocality();
        thoroughfare = serializableAddress.getThoroughfare();
        subThoroughfare = serializableAddress.getSubThoroughfare();
        postalCode = serializableAddress.getPostalCode();
        // The Locale is stored as text; toAddress reverses this with LocaleConverter.toLocale.
        locale = LocaleConverter.toLocaleString(serializableAddress.getLocale());
    }

    @NonNull
    public SerializableAddress toAddress()
    {
        SerializableAddress serializableAddress = new SerializableAddress();

        serializableAddress.setCountryCode(country);
        serializableAddress.setCountryName(countryName);
        serializableAddress.setAdminArea(adminArea);
        serializableAddress.setSubAdminArea(subAdminArea);
        serializableAddress.setLocality(locality);
        serializableAddress.setSubLocality(subLocality);
        serializableAddress.setThoroughfare(thoroughfare);
        serializableAddress.setSubThoroughfare(subThoroughfare);
        serializableAddress.setPostalCode(postalCode);
        serializableAddress.setLocale(LocaleConverter.toLocale(locale));

        return serializableAddress;
    }
}
