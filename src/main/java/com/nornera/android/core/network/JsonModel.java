package com.nornera.android.core.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * When this class is extended, all fields (primitive or {@link JsonModel}s) annotated with the
 * {@link JsonField} annotation will be serialized and deserialized automatically,
 * or, by overriding the two methods below, should have it's serialization and deserialization
 * handled by the developer.
 * This class must be extended if this class or any of its inner classes have to be converted into
 * JSON.
 *
 * @see JsonModel.JsonField
 */
public abstract class JsonModel implements Jsonable {

    private static final long serialVersionUID = -785077552829875330L;

    @Override
    public JSONObject parseToJSON() throws SerializationException {
        // Serialization reads the annotated fields of the concrete subclass, its superclasses
        // included.
        return JsonMapper.toJsonObject(this);
    }

    /**
     * Override this method if the current JSONArray cannot have all the fields as {@link JsonModel}s,
     * or if it isn't desired to have them automatically deserialized by this library.
     *
     * @param jModelJO {@link JsonModel}
     *                 This method initializes all the fields of the model if the json data is valid.
     */
    @Override
    public void parseFromJSON(JSONObject jModelJO) throws SerializationException {
        JsonMapper.populateFields(jModelJO, this);
    }

    public JsonModel() {
    }

    /**
     * Fields are filled from the JSON while the object is still being built, so subclass field
     * initializers run after this and can overwrite the parsed values.
     */
    public JsonModel(JSONObject jsonObject) throws SerializationException {
        parseFromJSON(jsonObject);
    }

    /**
     * Returns the fields to the state of a new instance, so a model can be reused in place. Models
     * that are reset this way override it; by default it changes nothing.
     */
    public void reset() {
    }

    /**
     * Empties the fields, as a payload with no keys leaves them. Models cleared this way override
     * it; by default it changes nothing.
     */
    public void clear() {
    }

    /**
     * Annotation stating a field can be serialized and deserialized.
     * Mind that the created JSONObject depends on the name given to the field from this annotation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsonField {
        /**
         * @return the name of this field in the serialized and deserialized JSONObject.
         */
        String name();

        /**
         * @return if this field is required to be present when deserializing the JSONObject
         */
        boolean required() default false;
    }
}
