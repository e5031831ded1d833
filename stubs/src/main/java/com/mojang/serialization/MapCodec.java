package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Stand-in for DataFixerUpper's MapCodec, not the class: reads some fields of a map and writes
 * them into one. Record codecs are built from MapCodecs, and codec() wraps one into a Codec for a
 * whole map.
 */
public abstract class MapCodec<A> {
    /** Decodes from the entries of a map; entries this codec does not know are ignored. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Encodes into the given (mutable) map and answers it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    /** This codec as one for a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }

            @Override
            public String toString() {
                return self.toString();
            }
        };
    }

    /** Pairs this codec with the getter that takes its value out of a record O. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** A codec for S whose conversions may fail either way. */
    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).flatMap(a -> narrow(to.apply(a)));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return MapCodec.<A>narrow(from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** On a decoding error (a missing or malformed field), gives the value instead. */
    public MapCodec<A> orElse(A value) {
        return orElseGet(() -> value);
    }

    public MapCodec<A> orElseGet(Supplier<? extends A> value) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                DataResult<A> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return self + "[orElse]";
            }
        };
    }

    // ---- Factories ----

    /** Reads nothing and always gives the value; writes nothing. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }

            @Override
            public String toString() {
                return "UnitCodec";
            }
        };
    }

    /** The required field name, decoded by the element codec. */
    static <A> MapCodec<A> field(String name, Codec<A> elementCodec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return elementCodec.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return elementCodec.encodeStart(ops, input).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                }).mapError(message -> name + ": " + message);
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + elementCodec + "]";
            }
        };
    }

    /** The optional field name; lenient turns a malformed value into a missing one. */
    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> elementCodec, boolean lenient) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> result = elementCodec.parse(ops, value);
                if (result.isError() && lenient) {
                    return DataResult.success(Optional.empty());
                }
                return result.map(Optional::of).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) {
                    return DataResult.success(prefix);
                }
                return elementCodec.encodeStart(ops, input.get()).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                }).mapError(message -> name + ": " + message);
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + elementCodec + "]";
            }
        };
    }

    /** A "typeKey" field read by typeCodec; the rest of the map is read by that type's codec. */
    static <K, E> MapCodec<E> dispatch(String typeKey, Codec<K> typeCodec, Function<? super E, ? extends K> type,
            Function<? super K, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return typeCodec.parse(ops, typeValue).mapError(message -> typeKey + ": " + message)
                        .flatMap(key -> MapCodec.<E>narrow(codec.apply(key).decode(ops, input)));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> prefix) {
                K key = type.apply(input);
                MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(key);
                return typeCodec.encodeStart(ops, key).flatMap(encodedKey -> {
                    prefix.put(typeKey, encodedKey);
                    return valueCodec.encode(input, ops, prefix);
                });
            }

            @Override
            public String toString() {
                return "Dispatch[" + typeKey + ": " + typeCodec + "]";
            }
        };
    }

    /** Widens a result of a subtype; results are read-only, so this is safe. */
    @SuppressWarnings("unchecked")
    static <R> DataResult<R> narrow(DataResult<? extends R> result) {
        return (DataResult<R>) result;
    }
}
