/*
 * Implements LocationApi on top of the core network classes. requestConfig and sendVisits only
 * choose an endpoint and a body builder. post wraps these in an AbstractRequest whose
 * createRequest, driven by RequestExecutor, builds JSON headers, fills the body from the
 * ProfileProvider and signs them when a signer is enabled. The answer then reaches the callback as
 * raw bytes. resolve works apart from this: it asks AddressResolver for a platform Address and
 * copies its fields into a SerializableAddress. All collaborators come from the Builder, and none
 * is checked for null.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.AbstractRequest;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.Headers;
import com.nornera.android.core.network.RequestExecutor;
import com.nornera.android.core.network.SignErrorListener;
import com.nornera.android.core.network.Signer;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.AddressResolver;
import com.nornera.android.location.private_.Endpoints;
import com.nornera.android.location.private_.LocationEvent;
import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.ProfileProvider;
import com.nornera.android.location.private_.VisitEventSerializer;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Builds the LocationApi: config and visit requests signed with the SDK's signer and carrying the
 * device profile, and reverse geocoding through the platform geocoder.
 */
public final class LocationApiFactory
    implements LocationApi
{

  private static final String TAG = LogTags.getTag(LocationApiFactory.class);

  private final Context context;
  private final Signer signer;
  private final Logger logger;
  private final ProfileProvider profileProvider;

  /**
   * The builder's fields are copied at construction, so later changes to the builder do not reach
   * this instance.
   */
  private LocationApiFactory(Builder builder)
  {
    this.context = builder.context;
    this.signer = builder.signer;
    this.logger = builder.logger;
    this.profileProvider = builder.profileProvider;
  }

  @Override
  public void requestConfig(Callback<byte[]> callback)
  {
    post(Endpoints.getConfigEndpoint(), new Body()
    {
      @Override
      public JSONObject create() throws Exception
      {
        // The config body is only the profile JSON, built when the request runs, so it reflects
        // the profile at sending time.
        return profileProvider.toJson();
      }
    }, callback);
  }

  /**
   * One event goes to the notify endpoint, several to its bulk form.
   */
  @Override
  public void sendVisits(final Collection<LocationEvent> events, Callback<byte[]> callback)
  {
    // An empty collection takes the bulk path. The collection is kept and read again on the
    // request thread when the body is built.
    post(events.size() == 1 ? Endpoints.getNotifyEndpoint() : Endpoints.getNotifyBulkEndpoint(), new Body()
    {
      @Override
      public JSONObject create() throws Exception
      {
        // Mirrors the endpoint choice: one event becomes a single JSON object, and any other count
        // goes through toJsonArray for the bulk endpoint.
        return events.size() == 1
            ? VisitEventSerializer.toJson(profileProvider, events.iterator().next())
            : VisitEventSerializer.toJsonArray(profileProvider, events);
      }
    }, callback);
  }

  /**
   * A JSON POST signed with the SDK's signer; the callback gets the raw answer. The body is built
   * on the request's thread.
   */
  private void post(final Endpoint endpoint, final Body body, Callback<byte[]> callback)
  {
    AbstractRequest<byte[]> request = new AbstractRequest<byte[]>()
    {
      @Override
      public Headers createRequest() throws Throwable
      {
        // Content type and body are set before signing, so the signer gets the finished headers
        // and body.
        Headers headers = new Headers(CoreContext.getContext(), endpoint);
        headers.addHeader("Content-Type", "application/json");
        headers.setBody(body.create());
        // With no signer, or a disabled one, the request goes out unsigned.
        if (signer != null && signer.isEnabled())
        {
          signer.sign(headers, new SignErrorListener()
          {
            @Override
            public void onError(Throwable throwable)
            {
              // A signing failure is only logged under the config stage category, and the headers
              // are still returned.
              logger.logError(TAG, throwable, LogCategory.configStage);
            }
          });
        }
        return headers;
      }

      @Override
      public byte[] parseResponse(byte[] data)
      {
        // Nothing is parsed here: callbacks get the bytes as they came and decode them themselves.
        return data;
      }
    };
    RequestExecutor.execute(request, callback);
  }

  /**
   * Defers body building to createRequest. An exception thrown by create propagates out of
   * createRequest.
   */
  private interface Body
  {
    JSONObject create() throws Exception;
  }

  @Override
  public SerializableAddress resolve(double latitude, double longitude)
  {
    Address address = AddressResolver.getAddressFromLocation(context, latitude, longitude);
    // When the resolver finds nothing the result is null, not an empty address.
    if (address == null)
    {
      return null;
    }
    // Only the ten fields below cross over; other Address data, such as address lines and
    // coordinates, is dropped.
    SerializableAddress result = new SerializableAddress();
    result.setCountryCode(address.getCountryCode());
    result.setCountryName(address.getCountryName());
    result.setAdminArea(address.getAdminArea());
    result.setSubAdminArea(address.getSubAdminArea());
    result.setLocality(address.getLocality());
    result.setSubLocality(address.getSubLocality());
    result.setThoroughfare(address.getThoroughfare());
    result.setSubThoroughfare(address.getSubThoroughfare());
    result.setPostalCode(address.getPostalCode());
    result.setLocale(address.getLocale());
    return result;
  }

  /**
   * No setter is required before build. Leaving the signer unset means requests go out unsigned.
   */
  public static class Builder
  {
    private Context context;
    private Signer signer;
    private Logger logger;
    private ProfileProvider profileProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setSigner(Signer signer)
    {
      this.signer = signer;
      return this;
    }

    public Builder setLogger(Logger logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setProfileProvider(ProfileProvider profileProvider)
    {
      this.profileProvider = profileProvider;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current settings, typed as LocationApi.
     */
    public LocationApi build()
    {
      return new LocationApiFactory(this);
    }
  }
}
