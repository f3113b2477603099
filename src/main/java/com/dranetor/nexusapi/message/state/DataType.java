/*
 * Base for JSON state payloads. Jackson writes the subtype name into a "data" property and reads
 * it back to choose the class, with PHONE_DATA mapped to PhoneData. deserialize targets the
 * runtime class of the instance it is called on.
 */
package com.dranetor.nexusapi.message.state;

import com.dranetor.nexusapi.message.JSONSerializer;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "data")
@JsonSubTypes({
        @JsonSubTypes.Type(value = PhoneData.class, name = "PHONE_DATA")})
public abstract class DataType {

    public String serialize() {
        return JSONSerializer.serialize(this);
    }

    public String serializePretty()
    {
        return JSONSerializer.serializePretty(this);
    }

    public DataType deserialize(String json) {
        return JSONSerializer.deserialize(json, this.getClass());
    }
}
