/*
 * Converts objects to and from JSON with one shared Jackson ObjectMapper; null input gives null
 * output, and any failure is rethrown wrapped in an unchecked RuntimeException.
 */
package com.dranetor.nexusapi.message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

public class JSONSerializer {

	/**
	 * One static instance serves every call, so any configuration added here changes how every
	 * message and event is written and read.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> String serialize(T obj) {
		try {
			return obj == null ? null : mapper.writeValueAsString(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> String serializePretty(T obj) {
		try {
			if (obj == null) {
				return null;
			}

			ObjectWriter writer = mapper.writerWithDefaultPrettyPrinter();
			return writer.writeValueAsString(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T deserialize(String state, Class<T> clazz) {
		try {
			return state == null ? null : mapper.readValue(state, clazz);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
