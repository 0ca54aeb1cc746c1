/*
 * Two tests. The first round-trips server JSON through ServerConfig into a ConfigSnapshot, back to
 * JSON and into a snapshot again, then checks reset. The second drives one ConfigProvider through
 * its consent and opt-out setters while a listener logs every enabled value. setUp sets the core
 * context and clears SharedPrefsManager, so opt-out states stored by other tests do not carry
 * over.
 */
package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.CoreContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Remote config to snapshot, and the consent / opt-out states with their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndConsentTest
{
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        CoreContext.setContext(context);
        SharedPrefsManager.clearInstance(context);
    }

    @Test
    public void serverConfigBecomesASnapshotAndBack() throws Exception
    {
        // The short keys map to snapshot getters, as the asserts show: max_transf_3g to the WWAN
        // limit, tt_interval to the tentative transmissions interval, and se to request signing.
        JSONObject json = new JSONObject("{\"max_transf_3g\":2048,\"tt_interval\":60000,\"max_db_rows\":1000,"
                + "\"enabled\":false,\"se\":false,\"real_time_events\":[\"click\"],\"priority_list\":[[\"a\"],[\"b\",\"c\"]]}");

        ConfigSnapshot snapshot = new ServerConfig(json).toConfigSnapshot();

        assertEquals(2048, snapshot.getLimitWwanSize());
        assertEquals(60000L, snapshot.getTentativeTransmissionsInterval());
        assertEquals(1000, snapshot.getMaxDatabaseRows());
        assertFalse(snapshot.isEnabled());
        assertFalse(snapshot.isRequestSigningEnabled());
        assertEquals(Arrays.asList("click"), snapshot.getRealTimeEvents());
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b", "c")), snapshot.getPriorityList());
        // Keys the server left out keep the snapshot's defaults.
        assertEquals(new ConfigSnapshot().getMaxRequestSize(), snapshot.getMaxRequestSize());
        // The JSON has no v2 key, so the default, enabled, stays.
        assertTrue(snapshot.isV2Enabled());

        JSONObject back = new ServerConfig(snapshot).parseToJSON();
        assertEquals(2048, back.getInt("max_transf_3g"));
        assertFalse(back.getBoolean("se"));
        // Snapshot, JSON and snapshot again compare equal, so no field is lost along the way.
        assertEquals(snapshot, new ServerConfig(back).toConfigSnapshot());

        // A reset server config gives the defaults again.
        ServerConfig reset = new ServerConfig(json);
        reset.reset();
        // After reset, the config matches one built with no arguments.
        assertEquals(new ServerConfig().toConfigSnapshot(), reset.toConfigSnapshot());
    }

    @Test
    public void consentAndOptOutStatesNotifyOnlyWhenEnabledFlips()
    {
        // Clears stored opt-outs so the provider starts out enabled.
        ConfigFactory.resetOptOut(context);
        ConfigProvider provider = new ConfigProvider(ConfigFactory.getInstance(context));
        final List<Boolean> changes = new ArrayList<>();
        provider.addListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(boolean enabled)
            {
                changes.add(enabled);
            }
        });
        assertTrue(provider.isEnabled());
        assertEquals(ConfigProvider.ConsentStatus.NOT_REQUIRED, provider.getStatus());

        // Consent required and given: still enabled, nothing to tell.
        provider.setConsentRequired(true);
        assertEquals(ConfigProvider.ConsentStatus.GIVEN, provider.getStatus());
        // Consent missing where it is required: disabled.
        provider.setLocalOptOut(true);
        assertFalse(provider.isEnabled());
        assertEquals(ConfigProvider.ConsentStatus.NOT_GIVEN, provider.getStatus());
        // Undoing the local opt-out enables again: true is logged.
        provider.setLocalOptOut(false);

        // The app's own opt-out is stored and seen by a later provider.
        provider.setSdkOptOut(true);
        assertEquals(ConfigProvider.ConsentStatus.NOT_GIVEN_SDK, provider.getStatus());
        // A new provider reads the SDK opt-out from storage, not from the first provider's memory.
        assertTrue(new ConfigProvider(ConfigFactory.getInstance(context)).isSdkOptedOut());
        provider.setSdkOptOut(false);

        // The remote opt-out wins over everything; asked not to notify, it does not.
        provider.setRemoteOptOut(true, false);
        assertFalse(provider.isEnabled());
        assertEquals(ConfigProvider.ConsentStatus.NOT_GIVEN_REMOTE, provider.getStatus());

        // false and true from the local opt-out and its undo, false and true from the SDK opt-out
        // and its undo; setConsentRequired and the remote opt-out, which was told not to notify,
        // add nothing.
        assertEquals(Arrays.asList(false, true, false, true), changes);
    }
}
