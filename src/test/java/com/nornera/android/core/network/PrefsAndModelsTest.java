package com.nornera.android.core.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.CoreContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The preferences store and the JSON models saved in it. */
@RunWith(RobolectricTestRunner.class)
public class PrefsAndModelsTest
{
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        CoreContext.setContext(context);
        SharedPrefsManager.clearInstance(context);
    }

    public static class Place extends JsonModel
    {
        @JsonField(name = "name")
        private String name;
        @JsonField(name = "lat")
        private double lat;
    }

    public static class Visit extends JsonModel
    {
        @JsonField(name = "id")
        private String id;
        @JsonField(name = "count", required = true)
        private int count;
        @JsonField(name = "tags")
        private List<String> tags;
        @JsonField(name = "place")
        private Place place;
        @JsonField(name = "stops")
        private ArrayList<String> stops;
        @JsonField(name = "byDay")
        private HashMap<String, List<String>> byDay;
    }

    static class SavedVisit extends PersistentJsonModel
    {
        @JsonField(name = "id")
        String id;
        String upgradedFrom;

        SavedVisit(int version)
        {
            super(version, true);
        }

        @Override
        public String getUniqueName()
        {
            return "SavedVisit";
        }

        @Override
        protected void onUpgrade(int savedVersion, String jsonString)
        {
            upgradedFrom = jsonString;
        }

        @Override
        protected void onDowngrade(int savedVersion, String jsonString)
        {
        }
    }

    @Test
    public void storeKeepsItsValuesAcrossReloads()
    {
        SharedPrefsManager manager = SharedPrefsManager.getInstance(context);
        manager.getPreferences("core.net.store")
                .putInt("int", 7)
                .putLong("long", 1L << 40)
                .putBoolean("bool", true)
                .putString("text", "value")
                .putSet("set", new HashSet<>(Arrays.asList("a", "b")))
                .putString("gone", "x")
                .remove("gone")
                .commit();

        manager.clearCache();
        SharedPrefsManager.PreferenceStore reloaded = manager.getPreferences("core.net.store");
        assertEquals(7, reloaded.getInt("int"));
        assertEquals(1L << 40, reloaded.getLong("long"));
        assertTrue(reloaded.getBoolean("bool"));
        assertEquals("value", reloaded.getString("text"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), reloaded.getSetOrDefault("set", null));
        assertFalse(reloaded.contains("gone"));

        reloaded.clear();
        manager.clearCache();
        assertTrue(manager.getPreferences("core.net.store").isEmpty());
    }

    @Test
    public void perKeyPreferencesMoveIntoTheStoreWithTheirSets()
    {
        SharedPreferences old = context.getSharedPreferences("core.net.old", Context.MODE_PRIVATE);
        old.edit().putStringSet("set", new HashSet<>(Arrays.asList("a", "b"))).putInt("int", 3).commit();
        SharedPrefsManager manager = SharedPrefsManager.getInstance(context);
        assertTrue(manager.createFromPreferences(old, "core.net.old").commit());

        manager.clearCache();
        SharedPrefsManager.PreferenceStore moved = manager.getPreferences("core.net.old");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), moved.getSetOrDefault("set", null));
        assertEquals(3, moved.getInt("int"));
    }

    @Test
    public void jsonModelsKeepAbsentFieldsAndFillConcreteLists() throws Exception
    {
        Visit visit = new Visit();
        visit.id = "kept";
        visit.parseFromJSON(new JSONObject("{\"count\":1,\"stops\":[\"x\",\"y\"],\"byDay\":{\"mon\":[\"x\"]}}"));
        assertEquals("kept", visit.id);
        assertEquals(Arrays.asList("x", "y"), visit.stops);
        assertEquals(Arrays.asList("x"), visit.byDay.get("mon"));

        // A saved alarm comes back with its receiver, a nested class here.
        AlarmInfo alarm = new AlarmInfo.AlarmInfoBuilder().setCode(7).setReceiverClass(Place.class).build();
        JSONObject saved = new AlarmInfoEntity(alarm).parseToJSON();
        assertEquals(Place.class, new AlarmInfoEntity(saved).toAlarmInfo().getReceiverClass());
    }

    @Test
    public void jsonModelsMapTheirAnnotatedFields() throws Exception
    {
        JSONObject json = new JSONObject("{\"id\":\"v1\",\"count\":3,\"tags\":[\"a\",\"b\"],\"place\":{\"name\":\"home\",\"lat\":1.5}}");
        Visit visit = new Visit();
        visit.parseFromJSON(json);

        assertEquals("v1", visit.id);
        assertEquals(3, visit.count);
        assertEquals(Arrays.asList("a", "b"), visit.tags);
        assertEquals("home", visit.place.name);
        JSONObject out = visit.parseToJSON();
        assertEquals("v1", out.getString("id"));
        assertEquals(3, out.getInt("count"));
        assertEquals("b", out.getJSONArray("tags").getString(1));
        assertEquals(1.5, out.getJSONObject("place").getDouble("lat"), 0);

        try
        {
            new Visit().parseFromJSON(new JSONObject("{\"id\":\"v2\"}"));
            fail("a missing required field must fail");
        }
        catch (SerializationException expected)
        {
        }
    }

    @Test
    public void persistentModelsAreSavedEncryptedAndRestored()
    {
        SavedVisit saved = new SavedVisit(1);
        saved.id = "visit-42";
        assertTrue(saved.save(context));

        SharedPrefsManager.PreferenceStore store = SharedPrefsManager.getInstance(context)
                .getPreferences("com.nornera.SavedVisit");
        assertFalse(store.getString("object").contains("visit-42"));
        assertEquals(1, store.getInt("encoding_type"));

        SharedPrefsManager.getInstance(context).clearCache();
        SavedVisit restored = new SavedVisit(1);
        assertTrue(restored.restore(context));
        assertEquals("visit-42", restored.id);

        // A newer model version gets the stored JSON, decrypted, to upgrade from.
        SavedVisit newer = new SavedVisit(2);
        assertTrue(newer.restore(context));
        assertTrue(newer.upgradedFrom.contains("visit-42"));

        assertTrue(newer.clear(context));
        assertFalse(new SavedVisit(2).restore(context));
    }
}
