package com.nornera.android.core.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps each PreferenceStore as one serialized string under its key in a single
 * shared preferences file, moving older per-key preference files into it.
 */
public class SharedPrefsManager
{
	private static final String		LOG_TAG				= LogTags.getTag(SharedPrefsManager.class);

	@VisibleForTesting
	static final String				PREFS_NAME			= "SDK_SHARED_PREFERENCES";

	@SuppressLint("SdCardPath")
	@VisibleForTesting
	static final String				PREFS_PATH_FORMAT	= "/data/data/%s/shared_prefs/%s.xml";

	private static SharedPrefsManager	instance;

	@VisibleForTesting
	SharedPreferences			preferences;

	/**
	 * Stores are cached by key so that every caller gets the same instance and its unsaved values.
	 */
	private ConcurrentHashMap<String, PreferenceStore>	cache				= new ConcurrentHashMap<>();

	/**
	 * Constructor.
	 *
	 * @param context the application context.
	 */
	private SharedPrefsManager(Context context)
	{
		CoreContext.setContext(context);
		preferences = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
	}

	/**
	 * Returns the instance of the SharedPrefsManager, creating it on first use.
	 *
	 * @return the {@link SharedPrefsManager} instance.
	 */
	public synchronized static SharedPrefsManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SharedPrefsManager(context);
		}
		return instance;
	}

	/**
	 * Clears the cache of preferences.
	 */
	@VisibleForTesting
	void clearCache()
	{
		// A new map replaces the old one, so stores already handed out keep their values but are
		// no longer returned by getPreferences.
		cache = new ConcurrentHashMap<>();
	}
	
	/**
	 * Getter for the {@link PreferenceStore}.
	 *
	 * @param key the key to retrieve the {@link PreferenceStore}.
	 */
	@SuppressLint("CommitPrefEdits")
	public PreferenceStore getPreferences(String key)
	{
		if (key == null)
		{
			return null;
		}

		PreferenceStore value = cache.get(key);

		if (value == null)
		{
			String serializedMap = preferences.getString(key, null);
			if (serializedMap != null)
			{
				try
				{
					ConcurrentHashMap<String, Object> map = ValueSerializer.deserializeMap(serializedMap);
					if (map != null)
					{
						value = new PreferenceStore(key, preferences.edit(), map);
						cache.put(key, value);
					}
				}
				catch (IllegalArgumentException e)
				{
					// Data that cannot be parsed is removed before rethrowing, so the next call
					// starts with an empty store.
					commitEditor(preferences.edit().remove(key));
					throw e;
				}
			}
			else if ((fileExists(key, CoreContext.getContext().getPackageName())))
			{
				// Check if there is a file with the same key. If so, retrieve it and merge with new Shared Preferences (via Global Shared Preferences)
				SharedPreferences oldPrefs = CoreContext.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
				// Migration: values from the per-key file are copied into a store kept under the
				// same key in the shared file.
				value = createFromPreferences(oldPrefs, key);

				// The old file is cleared and deleted only after the merged values are saved, so a
				// failed commit leaves the source data in place.
				if (value.commit())
				{
					cache.put(key, value);
					// Clear the old file
					commitEditor(oldPrefs.edit().clear());
					deleteFile(key, CoreContext.getContext().getPackageName());
				}
			}
			else
			{
				value = new PreferenceStore(key, preferences.edit());
				cache.put(key, value);
			}
		}
		else
		{
			// Clear the old file
			deleteFile(key, CoreContext.getContext().getPackageName());
		}

		return value;
	}

	/**
	 * Entries with a null key or value are skipped because ConcurrentHashMap does not accept
	 * nulls.
	 */
	@VisibleForTesting
	@SuppressLint("CommitPrefEdits")
	PreferenceStore createFromPreferences(SharedPreferences prefs, String key)
	{
		ConcurrentHashMap<String, Object> sdkPrefs = new ConcurrentHashMap<>();
		for (Map.Entry<String, ?> entry: prefs.getAll().entrySet())
		{
			String entryKey = entry.getKey();
			Object entryValue = entry.getValue();
			if (entryKey != null && entryValue != null)
			{
				sdkPrefs.put(entryKey, entryValue instanceof Set
				    ? ValueSerializer.serializeSet((Set<String>) entryValue) : entryValue);
			}
		}
		return new PreferenceStore(key, preferences.edit(), sdkPrefs);
	}

	/**
	 * Helper method to retrieve if a file exists.
	 *
	 * @param fileName the key to the preferences file.
	 * @param packageName the package name.
	 * @return if the file exists or not.
	 */
	@VisibleForTesting
	static boolean fileExists(String fileName, String packageName)
	{
		File file = new File(String.format(PREFS_PATH_FORMAT, new Object[] { packageName, fileName }));
		return file.exists();
	}

	/**
	 * Helper method to delete a file.
	 *
	 * @param fileName the key to the preferences file.
	 * @param packageName the package name.
	 */
	private static void deleteFile(String fileName, String packageName)
	{
		File file = new File(String.format(PREFS_PATH_FORMAT, new Object[] { packageName, fileName }));
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Commit changes for the shared preferences editor.
	 *
	 * @param editor with the changes that is going to be committed
	 */
	private static boolean commitEditor(SharedPreferences.Editor editor)
	{
		// On the main thread the write is applied asynchronously and success is assumed, so true
		// here does not confirm the data reached disk.
		if (Validator.isMainThread())
		{
			editor.apply();
			return true;
		}
		else
		{
			return editor.commit();
		}
	}
	
	/**
	 * Clear the cache and remove shared preferences file.
	 */
	@VisibleForTesting
	@SuppressLint("CommitPrefEdits")
	public static void clearInstance(Context context)
	{
		if (instance != null)
		{
			instance.clearCache();
			commitEditor(instance.preferences.edit().clear());
			deleteFile(PREFS_NAME,context.getPackageName());
			instance = null;
		}
	}

	/**
	 * Holds preference values and groups them under one key.
	 */
	public static class PreferenceStore
	{
		private SharedPreferences.Editor			editor;
		private ConcurrentHashMap<String, Object>	values;
		private String								key;

		/**
		 * Constructor.
		 *
		 * @param key the {@link PreferenceStore} key.
		 * @param editor the {@link SharedPreferences.Editor} for editing the grouped values.
		 */
		public PreferenceStore(String key, SharedPreferences.Editor editor)
		{
			this.key = key;
			this.editor = editor;
			this.values = new ConcurrentHashMap<>();
		}

		/**
		 * Constructor.
		 *
		 * @param key the {@link PreferenceStore} key.
		 * @param editor the {@link SharedPreferences.Editor} for editing the grouped values.
		 * @param values the {@link ConcurrentHashMap} with the values.
		 */
		public PreferenceStore(String key, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> values)
		{
			this.key = key;
			this.editor = editor;
			this.values = values;
		}

		/** Getter for the key. */
		public String getKey()
		{
			return key;
		}

		@VisibleForTesting
		SharedPreferences.Editor getEditor()
		{
			return editor;
		}
		
		/**
		 * @return returns true if there are no objects in the preference store.
		 */
		public boolean isEmpty()
		{
			return (values.size() == 0);
		}

		/** Getter for an int value. */
		public int getInt(String key)
		{
			if (key == null)
			{
				return 0;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return 0;
			}
			if (value instanceof String)
			{
				// Values read back from the serialized form are Strings, so they are parsed; a
				// non-numeric string throws NumberFormatException.
				return Integer.parseInt((String) value);
			}
			else
			{
				// A value stored under another boxed type fails this cast with ClassCastException.
				return (int) value;
			}
		}

		/** Getter for an int value */
		public int getIntOrDefault(String key, int defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return defValue;
			}
			if (value instanceof String)
			{
				return Integer.parseInt((String) value);
			}
			else
			{
				return (int) value;
			}
		}

		/** Setter for an int value. */
		public PreferenceStore putInt(String key, int value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a boolean value. */
		public boolean getBoolean(String key)
		{
			if (key == null)
			{
				return false;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return false;
			}
			if (value instanceof String)
			{
				return Boolean.parseBoolean((String) value);
			}
			else
			{
				return (boolean) value;
			}
		}

		/** Getter for a boolean value. */
		public boolean getBooleanOrDefault(String key, boolean defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return defValue;
			}
			if (value instanceof String)
			{
				return Boolean.parseBoolean((String) value);
			}
			else
			{
				return (boolean) value;
			}
		}

		/** Setter for a boolean value. */
		public PreferenceStore putBoolean(String key, boolean value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a double value. */
		public double getDouble(String key)
		{
			if (key == null)
			{
				return 0;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return 0;
			}
			if (value instanceof String)
			{
				return Double.parseDouble((String) values.get(key));
			}
			return (double) value;
		}

		/** Getter for a double value. */
		public double getDoubleOrDefault(String key, double defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return defValue;
			}
			if (value instanceof String)
			{
				return Double.parseDouble((String) value);
			}
			else
			{
				return (double) value;
			}
		}

		/** Setter for a double value. */
		public PreferenceStore putDouble(String key, double value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a float value. */
		float getFloat(String key)
		{
			if (key == null)
			{
				return 0;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return 0;
			}
			if (value instanceof String)
			{
				return Float.parseFloat((String) values.get(key));
			}
			return (float) value;
		}

		/** Getter for a float value. */
		public float getFloatOrDefault(String key, float defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return defValue;
			}
			if (value instanceof String)
			{
				return Float.parseFloat((String) value);
			}
			else
			{
				return (float) value;
			}
		}

		/** Setter for a float value. */
		public PreferenceStore putFloat(String key, float value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a long value. */
		public long getLong(String key)
		{
			if (key == null)
			{
				return 0;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return 0;
			}
			if (value instanceof String)
			{
				return Long.parseLong((String) value);
			}
			else
			{
				return (long) value;
			}
		}

		/** Getter for a long value. */
		public long getLongOrDefault(String key, long defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object obj = values.get(key);

			if (obj == null)
			{
				return defValue;
			}
			else
			{
				if (obj instanceof String)
				{
					return Long.parseLong((String) obj);
				}
				else
				{
					return (long) obj;
				}
			}
		}

		/** Setter for a long value. */
		public PreferenceStore putLong(String key, long value)
		{
			if (key != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a string value. */
		public String getString(String key)
		{
			if (key == null)
			{
				return null;
			}
			return (String) values.get(key);
		}

		/** Getter for a string value. */
		public String getStringOrDefault(String key, String defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value != null)
			{
				return (String) value;
			}
			else
			{
				return defValue;
			}
		}

		/** Setter for a string value. */
		public PreferenceStore putString(String key, String value)
		{
			// A null value is ignored instead of removing the key; use remove() for that.
			if (key != null && value != null)
			{
				values.put(key, value);
			}
			return this;
		}

		/** Getter for a queue of string values. */
		public Queue<String> getQueue(String key)
		{
			if (key == null)
			{
				return null;
			}
			// Returns null when nothing is stored, and a ClassCastException if the value is not a
			// String.
			return ValueSerializer.deserializeQueue((String) values.get(key));
		}

		/** Getter for a queue of string values. */
		public Queue<String> getQueueOrDefault(String key, Queue<String> defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object obj = values.get(key);

			if (obj == null)
			{
				return defValue;
			}
			else
			{
				if (obj instanceof String)
				{
					return getQueue(key);
				}
				else
				{
					return defValue;
				}
			}
		}

		/**
		 * Getter for a set of string values.
		 *
		 * @param key the {@link Set<String>} key.
		 * @return the {@link Set<String>} object.
		 */
		Set<String> getSet(String key)
		{
			if (key == null)
			{
				return null;
			}
			return ValueSerializer.deserializeSet((String) values.get(key));
		}

		/**
		 * Get a set of strings from the shared preferences.
		 *
		 * @param key the key identifying the value.
		 * @param defValue the default value to be returned.
		 * @return the set of strings.
		 */
		public Set<String> getSetOrDefault(String key, Set<String> defValue)
		{
			if (key == null)
			{
				return defValue;
			}
			Object value = values.get(key);
			if (value == null)
			{
				return defValue;
			}
			if (value instanceof String)
			{
				return getSet(key);
			}
			else
			{
				return defValue;
			}
		}

		/**
		 * Setter of a set of string values.
		 *
		 * @param key the {@link Set<String>} key.
		 * @param value the {@link Set<String>} value.
		 * @return the {@link PreferenceStore}.
		 */
		public PreferenceStore putSet(String key, Set<String> value)
		{
			if (key != null && value != null)
			{
				// Sets and queues are kept as a serialized String, which is why their getters
				// require a String value.
				String serializedSet = ValueSerializer.serializeSet(value);
				values.put(key, serializedSet);
			}
			return this;
		}

		/**
		 * Setter of a queue of string values.
		 *
		 * @param key the {@link Queue<String>} key.
		 * @param value the {@link Queue<String>} value.
		 * @return the {@link PreferenceStore}.
		 */
		public PreferenceStore putQueue(String key, Queue<String> value)
		{
			if (key != null && value != null)
			{
				String serializedQueue = ValueSerializer.serializeQueue(value);
				values.put(key, serializedQueue);
			}
			return this;
		}

		/** Removes the value stored under the given key. */
		public PreferenceStore remove(String key)
		{
			if (key != null)
			{
				values.remove(key);
			}
			return this;
		}

		/** Serializes the values and writes them to the shared preferences under this store's key. */
		public boolean commit()
		{
			// The whole map is written as one string under this store's key, so every commit
			// rewrites all of its values.
			String serializedMap = ValueSerializer.serializeMap(values);
			if (serializedMap != null)
			{
				editor.putString(key, serializedMap);
				return commitEditor(editor);
			}
			return false;
		}
		
		/** Clears the values in the concurrent hash map and removes this store's key from the shared preferences. */
		public boolean clear()
		{
			// The in-memory values are emptied even when there is no editor to persist the
			// removal.
			values.clear();
			if (editor != null)
			{
				editor.remove(key);
				return commitEditor(editor);
			}
			return false;
		}
		
		/** Returns true if there is a value associated with the string. */
		public boolean contains(String key)
		{
			return (values != null && values.containsKey(key));
		}
	}

	/**
	 * Text format for maps, sets and queues. A map becomes key:value; pairs with string values in
	 * quotes, and sets or queues become {"a","b",}. Keys and strings are URL-encoded so the
	 * separators cannot occur inside them.
	 */
	static class ValueSerializer
	{
		private static final String LOG_TAG = LogTags.getTag(ValueSerializer.class);

		private static final String	OPEN_BRACE		= "{";
		private static final String	CLOSE_BRACE		= "}";
		private static final String	KEY_VALUE_SEPARATOR	= ":";
		private static final String	ENTRY_SEPARATOR	= ";";
		private static final String	ITEM_SEPARATOR	= ",";
		private static final char	QUOTE			= '"';
		private static final String	NULL_VALUE		= "null";

		static String serializeMap(ConcurrentHashMap<String, Object> map)
		{
			StringBuilder result = new StringBuilder();

			for (Map.Entry<String, Object> entry: map.entrySet())
			{
				Object value = entry.getValue();

				try
				{
					result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					result.append(KEY_VALUE_SEPARATOR);

					if (value != null && value instanceof String)
					{
						result.append(QUOTE);
						result.append(URLEncoder.encode(value.toString(), "UTF-8"));
						result.append(QUOTE);
					}
					else
					{
						// Non-string values are written unquoted and come back as Strings, which
						// the typed getters then parse; for example an int 5 is written as k:5;
						// and read back as "5".
						result.append(value);
					}

					result.append(ENTRY_SEPARATOR);
				}
				catch (UnsupportedEncodingException e)
				{
					return null;
				}
			}

			return result.toString();
		}

		static ConcurrentHashMap<String, Object> deserializeMap(String serializedMap)
		{
			ConcurrentHashMap<String, Object> output = new ConcurrentHashMap<>();

			String[] items = serializedMap.split(ENTRY_SEPARATOR);

			for (String item: items)
			{

				// An item with other than exactly two parts, such as the empty item after the
				// trailing separator, is skipped.
				String[] entry = item.split(KEY_VALUE_SEPARATOR);

				try
				{
					if (entry.length == 2)
					{
						// Unquoted text and texts shorter than two characters are decoded as a
						// whole; otherwise the surrounding quotes are stripped before decoding.
						if(entry[1].length() < 2 || entry[1].charAt(0) != QUOTE)
						{
							output.put(URLDecoder.decode(entry[0], "UTF-8"), URLDecoder.decode(entry[1], "UTF-8"));
						}
						else
						{
							// String
							output.put(URLDecoder.decode(entry[0], "UTF-8"), URLDecoder.decode(
							    entry[1].substring(1, entry[1].length() - 1), "UTF-8"));
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					return null;
				}
			}

			return output;
		}

		static String serializeSet(Set<String> set)
		{
			if(set == null)
			{
				return null;
			}

			StringBuilder output = new StringBuilder();
			output.append(OPEN_BRACE);

			Iterator<String> iterator = set.iterator();

			while (iterator.hasNext())
			{
				String item = iterator.next();

				try
				{
					if (item == null)
					{
						// Appending a null String writes the text "null", which deserializeSet
						// reads back as a null item. No separator follows it, so it merges with
						// the next item.
						output.append((String) null); // Support null values
					}
					else
					{
						output.append(QUOTE);
						output.append(URLEncoder.encode(item, "UTF-8"));
						output.append(QUOTE);

						// Each item ends with a separator, leaving one before the closing brace;
						// split() drops the trailing empty item.
						output.append(ITEM_SEPARATOR);
					}
				}
				catch(UnsupportedEncodingException e)
				{
				}
			}

			output.append(CLOSE_BRACE);
			return output.toString();
		}

		static Set<String> deserializeSet(String stringSet)
		{
			if (stringSet == null)
			{
				return null;
			}

			Set<String> output = new HashSet<>();

			// Input without the surrounding braces gives an empty set rather than an error.
			if(stringSet.startsWith(OPEN_BRACE) && stringSet.endsWith(CLOSE_BRACE)) {

				if(stringSet.length() == 2)
				{
					return output;
				}

				String[] items = stringSet.substring(1, stringSet.length() - 1).split(ITEM_SEPARATOR);

				for (String item: items)
				{
					try
					{
						if (item.equals(NULL_VALUE))
						{
							output.add(null);
						}
						else if(item.length() >= 2 && item.charAt(0) == QUOTE && item.charAt(item.length() - 1) == QUOTE)
						{
							item = item.substring(1, item.length() - 1);
							output.add(URLDecoder.decode(item, "UTF-8"));
						}
					}
					catch(UnsupportedEncodingException e)
					{
						return null;
					}
				}
			}

			return output;
		}

		/**
		 * Same format as serializeSet, but the queue keeps the order of its items.
		 */
		static String serializeQueue(Queue<String> queue)
		{
			if(queue == null)
			{
				return null;
			}

			StringBuilder output = new StringBuilder();
			output.append(OPEN_BRACE);

			Iterator<String> iterator = queue.iterator();

			while (iterator.hasNext())
			{
				String item = iterator.next();

				try
				{
					if (item == null)
					{
						output.append((String) null); // Support null values
					}
					else
					{
						output.append(QUOTE);
						output.append(URLEncoder.encode(item, "UTF-8"));
						output.append(QUOTE);

						output.append(ITEM_SEPARATOR);
					}
				}
				catch(UnsupportedEncodingException e)
				{
				}
			}

			output.append(CLOSE_BRACE);
			return output.toString();
		}

		private static Queue<String> deserializeQueue(String stringQueue)
		{
			if (stringQueue == null)
			{
				return null;
			}

			Queue<String> output = new LinkedList<>();

			if(stringQueue.startsWith(OPEN_BRACE) && stringQueue.endsWith(CLOSE_BRACE)) {

				if(stringQueue.length() == 2)
				{
					return output;
				}

				String[] items = stringQueue.substring(1, stringQueue.length() - 1).split(ITEM_SEPARATOR);

				for (String item: items)
				{
					try
					{
						if (item.equals(NULL_VALUE))
						{
							output.add(null);
						}
						else if(item.length() >= 2 && item.charAt(0) == QUOTE && item.charAt(item.length() - 1) == QUOTE)
						{
							item = item.substring(1, item.length() - 1);
							output.add(URLDecoder.decode(item, "UTF-8"));
						}
					}
					catch(UnsupportedEncodingException e)
					{
						return null;
					}
				}
			}

			return output;
		}

	}

}
