/*
 * Converts objects to and from org.json values by reflection, reading and writing only fields
 * annotated with JsonModel.JsonField under the annotation's name. Serialization starts at
 * toJsonObject, which sends each field through serializeField to a primitive, HashMap, Iterable or
 * nested branch; nested values recurse into toJsonObject or call Jsonable.parseToJSON.
 * Deserialization starts at populateFields, which picks a setter by the field's declared type. The
 * list, set and map readers share readArrayElement and readJsonValue for per-value conversion,
 * recursing for nested lists and models. The public helpers apply the same rules to whole
 * collections and to flat string maps.
 */
package com.nornera.android.core.network;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to convert objects into JSONObjects and vice-versa,
 */
public final class JsonMapper {

    /**
     * No instances are made; every member is static.
     */
    private JsonMapper() {
    }

    /**
     * Serializes every field of the model annotated with {@link JsonModel.JsonField}.
     *
     * @param model An object that contains primitive or nested {@link JsonModel}s to be serialized
     * @return The {@link JSONObject} representation of the {@link JsonModel} object provided.
     */
    static JSONObject toJsonObject(Object model) throws SerializationException {

        // A null model gives null rather than an empty object, so a null nested field leads to its
        // key being left out of the parent.
        if (model == null) {
            return null;
        }

        // Fields come from ReflectionUtils.getAllFields for the model's runtime class, and only
        // annotated ones are written.
        Field[] allFields = ReflectionUtils.getAllFields(model.getClass());
        JsonModel.JsonField annotation;
        String fieldName;
        Object object = null;
        JSONObject jsonModel = new JSONObject();
        for (Field field : allFields) {
            annotation = field.getAnnotation(JsonModel.JsonField.class);
            if (annotation != null) {
                // The JSON key is the annotation's name, not the Java field name, so renaming the
                // field leaves the output unchanged.
                fieldName = annotation.name();
                try {
                    object = serializeField(model, field);
                    // A null field value produces no key at all rather than a JSON null, so a
                    // reader of the result sees the key as absent.
                    if (object != null) {
                        jsonModel.put(fieldName, object);
                    }
                } catch (IllegalAccessException e) {
                } catch (JSONException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return jsonModel;
    }

    /**
     * Chooses a branch by the declared field type, in this order: primitive, boxed or String
     * values are returned as they are; HashMap or a subclass goes to serializeMap; any Iterable
     * goes to serializeIterable; everything else, including a field declared only as Map, goes to
     * serializeNested.
     */
    private static Object serializeField(Object model, Field field) throws IllegalArgumentException, IllegalAccessException, SerializationException {
        Class<?> fieldType = field.getType();

        if (isJsonPrimitiveType(fieldType)) {
            return getFieldValue(model, field);
        }

        if (isAssignable(fieldType, HashMap.class)) {
            return serializeMap(model, field);
        }

        if (isAssignable(fieldType, Iterable.class)) {
            Iterable<?> iterable = (Iterable<?>) field.get(model);
            // The cast requires the field to be declared with a type argument, such as
            // List<String>; the argument then steers how each element is written.
            return serializeIterable(iterable, (ParameterizedType) field.getGenericType());
        }

        return serializeNested(model, field);
    }

    /**
     * Tests whether classToMatch is the same as, or a supertype of, the type's raw class; for
     * List<String> the raw List is checked, and wildcards or type variables give false.
     */
    private static boolean isAssignable(Type type, Class<?> classToMatch) {
        if (type instanceof ParameterizedType) {
            return classToMatch.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType());
        } else if (type instanceof Class) {
            return classToMatch.isAssignableFrom((Class<?>) type);
        } else {
            return false;
        }
    }

    private static Object getFieldValue(Object model, Field field) throws IllegalArgumentException, IllegalAccessException {
        return field.get(model);
    }

    /**
     * A Jsonable value is written by its own parseToJSON, so an overridden parseToJSON in a
     * JsonModel subclass takes effect; any other object is reflected field by field, and null
     * returns null.
     */
    private static Object serializeNested(Object model, Field field) throws IllegalArgumentException, IllegalAccessException, SerializationException {
        Object object = field.get(model);
        if (object instanceof Jsonable) {
            return ((Jsonable) object).parseToJSON();
        }
        return toJsonObject(object);
    }

    /**
     * Keys become JSON object names. Values of a primitive-like declared type are put directly;
     * all others go through toJsonObject, that is by reflection, and not through their own
     * parseToJSON.
     */
    private static JSONObject serializeMap(Object model, Field field) throws IllegalArgumentException, IllegalAccessException, SerializationException {
        HashMap<?, ?> hashMap = (HashMap<?, ?>) field.get(model);
        if (hashMap != null) {
            ParameterizedType genericType = ((ParameterizedType) field.getGenericType());
            // Both type arguments are cast to Class, so the field must be declared with plain
            // classes, such as HashMap<String, Integer>, not nested generics.
            Class<?> keyType = ((Class<?>) genericType.getActualTypeArguments()[0]);
            Class<?> valType = (Class<?>) genericType.getActualTypeArguments()[1];
            if (keyType != String.class) {
                // This IllegalArgumentException is caught in toJsonObject, which then leaves the
                // whole map field out of the result.
                throw new IllegalArgumentException("The keys of the hashmap must be of the type String.");
            }

            JSONObject jsonHashMap = new JSONObject();
            Set<?> entries = hashMap.entrySet();
            for (Object obj : entries) {
                Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) obj;
                Object val = pairs.getValue();
                try {
                    if (isJsonPrimitiveType(valType)) {
                        jsonHashMap.put((String) pairs.getKey(), val);
                    } else {
                        JSONObject childObjectModel = toJsonObject(val);
                        jsonHashMap.put((String) pairs.getKey(), childObjectModel);
                    }
                } catch (JSONException e) {
                    // Unlike the access errors, a SerializationException is not caught by
                    // toJsonObject, so a bad entry aborts the whole serialization.
                    throw new SerializationException("Invalid key or child values to put in HashMap.", e);
                }
            }
            return jsonHashMap;
        }
        // A null map returns null, so the field's key is omitted.
        return null;
    }

    /**
     * Each element is tested in order: the declared argument type first, then whether the runtime
     * object is Jsonable, then whether the argument is itself an Iterable type, and otherwise it
     * is reflected. For a List<List<String>> field the outer call sees List<String>, recurses with
     * String for each inner list, and yields [["a","b"],["c"]].
     */
    private static JSONArray serializeIterable(Iterable<?> objects, ParameterizedType fieldType) throws IllegalArgumentException, IllegalAccessException, SerializationException {

        if (objects != null) {
            JSONArray jsonArray = new JSONArray();
            Type actualArgType = fieldType.getActualTypeArguments()[0];

            for (Object object : objects) {

                if (isJsonPrimitiveType(actualArgType)) {
                    jsonArray.put(object);
                } else if (object instanceof Jsonable) {
                    jsonArray.put(((Jsonable) object).parseToJSON());
                } else if (isAssignable(actualArgType, Iterable.class)) {
                    jsonArray.put(serializeIterable((Iterable<?>) object, (ParameterizedType) actualArgType));
                } else {
                    jsonArray.put(toJsonObject(object));
                }
            }
            return jsonArray;
        }
        // A null iterable returns null, so the field's key is omitted.
        return null;
    }

    /**
     * @param jModelJO jsonObject
     * @param object   the object whose annotated fields are filled
     */
    static void populateFields(JSONObject jModelJO, Object object) throws SerializationException {

        // object must not be null; its runtime class supplies the fields to fill, and the values
        // are read from the key named in each annotation.
        Field[] allFields = ReflectionUtils.getAllFields(object.getClass());
        JSONObject jsonObject;
        JSONArray jsonArray;
        JsonModel.JsonField annotation;
        String fieldName;
        for (Field field : allFields) {
            annotation = field.getAnnotation(JsonModel.JsonField.class);
            if (annotation != null) {
                fieldName = annotation.name();
                try {
                    // List and Set are matched by exact declared type, and any other Collection,
                    // such as ArrayList, is filled with a Vector by setCollectionField; a field of
                    // a concrete type that a Vector cannot be assigned to gets a new instance of it.
                    if (field.getType() == List.class) {
                        jsonArray = jModelJO.getJSONArray(fieldName);
                        setListField(object, field, jsonArray);
                    } else if (field.getType() == Set.class) {
                        jsonArray = jModelJO.getJSONArray(fieldName);
                        setSetField(object, field, jsonArray);
                    } else if (Collection.class.isAssignableFrom(field.getType())) {
                        jsonArray = jModelJO.getJSONArray(fieldName);
                        setCollectionField(object, field, jsonArray);
                    } else if (field.getType() == HashMap.class) {
                        jsonObject = jModelJO.getJSONObject(fieldName);
                        setMapField(object, field, jsonObject);
                    } else {
                        // Primitives, Strings and nested models are all read by readJsonValue and
                        // assigned in one step.
                        setFieldFromJson(object, field, jModelJO, fieldName);
                    }
                } catch (IllegalAccessException e) {
                } catch (InstantiationException e) {
                } catch (InvocationTargetException e) {
                } catch (IllegalArgumentException e) {
                } catch (JSONException e) {
                    // Only a JSONException, such as a missing key or a value of the wrong JSON
                    // type, enforces required; a missing optional field keeps whatever value the
                    // object already held. Reflection and instantiation errors are passed over
                    // even for required fields.
                    if (annotation.required()) {
                        throw new SerializationException(field.getName() + " is required.", e);
                    } else if (e.getMessage().contains("No value for")) {
                    }
                }
            }
        }
    }

    private static void setFieldFromJson(Object object, Field field, JSONObject jModelJO,
                                         String valueKey) throws IllegalArgumentException, IllegalAccessException,
            InstantiationException, JSONException, SerializationException, InvocationTargetException {

        field.set(object, readJsonValue(jModelJO, field.getType(), valueKey));
    }

    /**
     * Maps the declared type to the matching JSONObject getter; primitive and boxed forms share a
     * branch. Float is read as a double and then narrowed, so 0.1 in JSON arrives as 0.1f. Any
     * other non-null value is built by newInstanceOf and must be Jsonable, which then parses its
     * own sub-object.
     */
    private static Object readJsonValue(JSONObject jModelJO, Class<?> fieldType, String fieldName) throws InstantiationException,
            JSONException, SerializationException, IllegalArgumentException, InvocationTargetException {
        Object fieldValue = null;
        if (fieldType == String.class) {
            // Only a String field turns an explicit JSON null into a Java null; in the numeric and
            // boolean branches a null or missing key throws JSONException.
            if (jModelJO.has(fieldName) && jModelJO.isNull(fieldName)) {
                fieldValue = null;
            } else {
                fieldValue = jModelJO.getString(fieldName);
            }
        } else if (fieldType == boolean.class || fieldType == Boolean.class) {
            fieldValue = jModelJO.getBoolean(fieldName);
        } else if (fieldType == int.class || fieldType == Integer.class) {
            fieldValue = jModelJO.getInt(fieldName);
        } else if (fieldType == double.class || fieldType == Double.class) {
            fieldValue = jModelJO.getDouble(fieldName);
        } else if (fieldType == float.class || fieldType == Float.class) {
            fieldValue = (float) jModelJO.getDouble(fieldName);
        } else if (fieldType == long.class || fieldType == Long.class) {
            fieldValue = jModelJO.getLong(fieldName);
        } else {
            // isNull is true both for a missing key and for a JSON null, so an absent nested model
            // sets the field to null without any error, even when the field is marked required.
            if (jModelJO.isNull(fieldName)) {
                fieldValue = null;
            } else {
                try {
                    // A class without a no-argument constructor makes newInstanceOf throw
                    // IllegalAccessException, which is caught below and sets the field to null.
                    fieldValue = newInstanceOf(fieldType);
                    if (fieldValue instanceof Jsonable) {
                        jModelJO = jModelJO.getJSONObject(fieldName);
                        ((Jsonable) fieldValue).parseFromJSON(jModelJO);
                    } else {
                        // This is caught in populateFields, so the field keeps its previous value
                        // and the instance just built is dropped.
                        throw new IllegalArgumentException("The field named " + fieldName
                                + " must be Jsonable");
                    }
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return fieldValue;
    }

    @SuppressWarnings("unchecked")
    private static void setListField(Object object, Field field, JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException, JSONException, SerializationException {
        // For a List<Integer> field the element type is Integer, so readArrayElement reads each
        // item with getInt.
        Type elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        field.set(object, readList(jsonArray, elementType));
    }

    private static List<?> readList(JSONArray jsonArray, Type elementType) throws IllegalAccessException, InstantiationException, JSONException, SerializationException {
        // readList always returns a Vector sized to the array length, which is why
        // setCollectionField can assign its result to any field type that a Vector fits.
        List<Object> list = new Vector<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Object val = readArrayElement(elementType, jsonArray, i);
            list.add(val);
        }

        return list;
    }

    @SuppressWarnings("unchecked")
    private static void setSetField(Object object, Field field, JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException, JSONException, SerializationException {
        Type elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        field.set(object, readSet(jsonArray, elementType));
    }

    private static Set<?> readSet(JSONArray jsonArray, Type elementType) throws IllegalAccessException, InstantiationException, JSONException, SerializationException {
        // Duplicate values collapse and array order is lost; the array [1,1,2] read as
        // Set<Integer> gives two elements.
        Set<Object> set = new HashSet<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Object val = readArrayElement(elementType, jsonArray, i);
            set.add(val);
        }

        return set;
    }

    @SuppressWarnings("unchecked")
    private static void setCollectionField(Object object, Field field, JSONArray jsonArray)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException, JSONException, SerializationException {

        Type elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        // Collection, AbstractList and Vector itself pass this test, but ArrayList does not, so an
        // ArrayList field gets a new ArrayList filled from the Vector.
        if (field.getType().isAssignableFrom(Vector.class)) {
            field.set(object, readList(jsonArray, elementType));
        } else {
            // Class.newInstance needs an accessible no-argument constructor; for an interface type
            // it throws InstantiationException, which populateFields passes over, leaving the
            // field unchanged.
            Collection<Object> collection = (Collection<Object>) field.getType().newInstance();
            collection.addAll(readList(jsonArray, elementType));
            field.set(object, collection);
        }
    }

    private static void setMapField(Object object, Field field, JSONObject jsonObject)
            throws IllegalArgumentException, IllegalAccessException, InstantiationException, JSONException, SerializationException {

        // Only the value type argument matters, because the keys are always the JSON names as
        // Strings.
        Type valueType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[1];
        field.set(object, readMap(jsonObject, valueType));
    }

    /**
     * Each key of the object becomes a map key, with the value converted by the declared value
     * type: scalars use the typed getters, a List<X> value becomes a Vector of X, and any other
     * type must be a plain Class with an accessible no-argument constructor whose annotated fields
     * populateFields fills.
     */
    private static HashMap<?, ?> readMap(JSONObject jsonObject, Type valueType) throws IllegalAccessException, InstantiationException, JSONException, SerializationException {
        HashMap<String, Object> hashMap = new HashMap<>(jsonObject.length());
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            Object val = null;

            if (valueType == String.class) {
                val = jsonObject.getString(key);
            } else if (valueType == int.class || valueType == Integer.class) {
                val = jsonObject.getInt(key);
            } else if (valueType == boolean.class || valueType == Boolean.class) {
                val = jsonObject.getBoolean(key);
            } else if (valueType == double.class || valueType == Double.class) {
                val = jsonObject.getDouble(key);
            } else if (valueType == float.class || valueType == Float.class) {
                val = (float) jsonObject.getDouble(key);
            } else if (valueType == long.class || valueType == Long.class) {
                val = jsonObject.getLong(key);
            } else if (isListType(valueType)) {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                // The elements are read as the list's declared element type.
                val = readList(jsonArray, ((ParameterizedType) valueType).getActualTypeArguments()[0]);
            } else {
                val = ((Class<?>) valueType).newInstance();
                populateFields(jsonObject.getJSONObject(key), val);
            }

            hashMap.put(key, val);
        }
        return hashMap;
    }

    /**
     * True only for a parameterized type whose raw type is exactly List, so ArrayList<X> or a raw
     * List gives false.
     */
    private static boolean isListType(Type fieldType) {
        if (fieldType instanceof ParameterizedType) {
            return ((ParameterizedType) fieldType).getRawType() == List.class;
        }

        return false;
    }

    /**
     * Same exact-raw-type rule as isListType, for Set.
     */
    private static boolean isSetType(Type fieldType) {
        if (fieldType instanceof ParameterizedType) {
            return ((ParameterizedType) fieldType).getRawType() == Set.class;
        }

        return false;
    }

    /**
     * Collection is a top-level interface, so any parameterized Collection<X> has no owner type
     * and passes both checks.
     */
    private static boolean isCollectionType(Type fieldType) {
        if (fieldType instanceof ParameterizedType) {
            return ((ParameterizedType) fieldType).getOwnerType() == null &&
                    ((ParameterizedType) fieldType).getRawType() == Collection.class;
        }

        return false;
    }

    /**
     * A JSON null at the index becomes a Java null for any element type. Nested List or Collection
     * elements become Vectors and Set elements become HashSets, each recursing with its inner type
     * argument. Scalars use the typed getters as in readJsonValue, and any other element class is
     * created and must be Jsonable.
     */
    private static Object readArrayElement(Type elementType, JSONArray jsonArray, int index) throws IllegalAccessException,
            InstantiationException, JSONException, SerializationException {
        Object elementValue;
        if (jsonArray.isNull(index)) {
            elementValue = null;
        } else if (isListType(elementType) || isCollectionType(elementType)) {
            Type type = ((ParameterizedType) elementType).getActualTypeArguments()[0];
            elementValue = readList(jsonArray.getJSONArray(index), type);
        } else if (isSetType(elementType)) {
            Type type = ((ParameterizedType) elementType).getActualTypeArguments()[0];
            elementValue = readSet(jsonArray.getJSONArray(index), type);
        } else if (elementType == String.class) {
            elementValue = jsonArray.getString(index);
        } else if (elementType == boolean.class || elementType == Boolean.class) {
            elementValue = jsonArray.getBoolean(index);
        } else if (elementType == int.class || elementType == Integer.class) {
            elementValue = jsonArray.getInt(index);
        } else if (elementType == double.class || elementType == Double.class) {
            elementValue = jsonArray.getDouble(index);
        } else if (elementType == float.class || elementType == Float.class) {
            elementValue = (float) jsonArray.getDouble(index);
        } else if (elementType == long.class || elementType == Long.class) {
            elementValue = jsonArray.getLong(index);
        } else {
            // The cast to Class means the element type must be a plain class here, and
            // Class.newInstance needs an accessible no-argument constructor.
            elementValue = ((Class<?>) elementType).newInstance();
            if (elementValue instanceof Jsonable) {
                JSONObject jModelJO = jsonArray.getJSONObject(index);
                ((Jsonable) elementValue).parseFromJSON(jModelJO);
                populateFields(jsonArray.getJSONObject(index), elementValue);
            } else {
                throw new IllegalArgumentException("The field type " + elementValue
                        + " must be Jsonable");
            }
        }

        return elementValue;
    }

    /**
     * Accepts every primitive class, String and the boxed Long, Double, Float, Integer and Boolean
     * as values org.json takes directly; boxed Short, Byte and Character and all parameterized
     * types are not included, so they take the nested route.
     */
    private static boolean isJsonPrimitiveType(Type fieldType) {
        return fieldType instanceof Class<?> &&
                (((Class<?>) fieldType).isPrimitive()
                        || fieldType == String.class
                        || fieldType == Long.class
                        || fieldType == Double.class
                        || fieldType == Float.class
                        || fieldType == Integer.class
                        || fieldType == Boolean.class);
    }

    /**
     * Reads the array stored under collectionKey and appends one new T per element, parsed by T's
     * own parseFromJSON when it is Jsonable or by populateFields otherwise. The given collection
     * is filled in place and returned, so the caller picks the List or Set type. On a JSON or
     * instantiation error, the elements already added stay and the rest are skipped.
     */
    public static <T> Collection<T> readCollectionFromObject(JSONObject jModelJO, Class<T> object,
                                                             String collectionKey, Collection<T> collection) throws SerializationException {

        try {
            JSONArray jsonArray = jModelJO.getJSONArray(collectionKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Class.newInstance needs an accessible no-argument constructor on T.
                T model = object.newInstance();
                if (model instanceof Jsonable) {
                    ((Jsonable) model).parseFromJSON(jsonArray.getJSONObject(i));
                } else {
                    populateFields(jsonArray.getJSONObject(i), model);
                }
                collection.add(model);
            }
        } catch (JSONException jex) {
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException iae) {
        }

        return collection;
    }

    /**
     * Builds {jsonKey: [...]} with each element chosen by its runtime class: Jsonable first, then
     * primitive-like values, then reflection. For the key "items" and the strings a and b the
     * result is {"items":["a","b"]}.
     */
    public static JSONObject wrapCollection(Collection<?> collection, String jsonKey) throws SerializationException {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Object object : collection) {
                if (object instanceof Jsonable) {
                    jsonArray.put(((Jsonable) object).parseToJSON());
                } else if (isJsonPrimitiveType(object.getClass())) {
                    jsonArray.put(object);
                } else {
                    jsonArray.put(toJsonObject(object));
                }
            }
            jsonObject.put(jsonKey, jsonArray);
        } catch (JSONException e) {
            // The message is prefixed with the simple name JsonModel ahead of the JSON error text.
            throw new SerializationException(JsonModel.class.getSimpleName() + " " + e.getMessage(), e);
        }
        if (!jsonObject.has(jsonKey)) {
            throw new SerializationException(JsonModel.class.getSimpleName() + " json mapping has failed");
        }
        return jsonObject;
    }

    /**
     * Create a collection (List, Set, etc) filled with JsonModel objects from a JSONArray
     *
     * @param array      JSONArray with the objects in JSON format
     * @param classType      JsonModel type of the objects to be added to the collection
     * @param collection Collection to be filled
     * @return the provided collection with all objects added
     */
    public static <T> Collection<T> readCollectionFromArray(JSONArray array, Class<T> classType, Collection<T> collection) throws SerializationException {

        // Works like readCollectionFromObject but takes the array directly; on a JSON or
        // instantiation error, the elements already added stay and the remaining ones are skipped.
        try {
            for (int i = 0; i < array.length(); i++) {
                T model = classType.newInstance();
                if (model instanceof Jsonable) {
                    ((Jsonable) model).parseFromJSON(array.getJSONObject(i));
                } else {
                    populateFields(array.getJSONObject(i), model);
                }
                collection.add(model);
            }
        } catch (JSONException jex) {
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException iae) {
        }

        return collection;
    }

    /**
     * Create a {@link JSONArray} containing all objects on the provided collection.
     *
     * @param collection A {@link Collection} of objects
     * @return The {@link JSONArray} representation of all objects
     * @throws SerializationException
     */
    public static JSONArray toJsonArray(Collection<?> collection) throws SerializationException {
        // Uses the same element rules as wrapCollection, without the wrapping object; Jsonable is
        // tested before the primitive check, so such an element is always written by its own
        // parseToJSON.
        JSONArray jsonArray = new JSONArray();
        for (Object object : collection) {
            if (object instanceof Jsonable) {
                jsonArray.put(((Jsonable) object).parseToJSON());
            } else if (isJsonPrimitiveType(object.getClass())) {
                jsonArray.put(object);
            } else {
                jsonArray.put(toJsonObject(object));
            }
        }

        return jsonArray;
    }

    /**
     * Unlike Class.newInstance, this looks among all declared constructors and invokes the one
     * that takes no arguments. A class with none, such as an interface or a class with only
     * parameterized constructors, raises IllegalAccessException naming the class.
     */
    private static Object newInstanceOf(Class<?> klass) throws InstantiationException, IllegalArgumentException, InvocationTargetException, IllegalAccessException {
        Object instance = null;
        Constructor<?>[] ctors = klass.getDeclaredConstructors();
        Constructor<?> ctor = null;
        for (int i = 0; i < ctors.length; i++) {
            ctor = ctors[i];
            if (ctor.getParameterTypes().length == 0) {
                instance = ctor.newInstance();
            }
        }

        if (instance == null) {
            throw new IllegalAccessException("Missing empty constructor for class " + klass);
        }

        return instance;
    }

    /**
     * Copies each top-level key with its value read through getString; a null input returns null
     * rather than an empty map.
     */
    public static HashMap<String, String> toStringMap(JSONObject json) throws JSONException {
        if (json == null) return null;
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /**
     * Works as the inverse of toStringMap, but a null map is not accepted, because entrySet is
     * called on it directly.
     */
    public static JSONObject fromStringMap(HashMap<String, String> stringStringMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }
}
