package com.nornera.android.core.network;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Interface that must be implemented by every model that wants to be able to be converted into JSON.
 */
public interface Jsonable extends Serializable {

    /**
     * Initializes the fields of the model with the JSON data, if the data is valid.
     *
     * @param jModelJO {@link JSONObject}
     */
    void parseFromJSON(JSONObject jModelJO) throws SerializationException;

    /**
     * @return the JSON representation of the model.
     */
    JSONObject parseToJSON() throws SerializationException;

}
