package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for DataFixerUpper's DynamicOps, not the class: how codecs build and take apart the
 * values of one tree format (for example JSON). Maps are keyed by strings here.
 */
public interface DynamicOps<T> {
    /** The format's "nothing" value (JSON null). */
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** A map holding the entries in the given (iteration) order. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    /** The elements of a list. */
    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in their order. */
    DataResult<Map<String, T>> getMap(T input);
}
