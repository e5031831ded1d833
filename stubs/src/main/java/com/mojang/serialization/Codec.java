package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.PrimitiveCodec;

/**
 * Stand-in for DataFixerUpper's Codec, not the class: turns values of type A into a tree format
 * (through DynamicOps, for example JsonOps) and back, reporting failures as DataResult errors.
 */
public interface Codec<A> {
    /** Encodes a value into a new tree. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Decodes a tree into a value. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };

    Codec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "Int";
        }
    };

    Codec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    // ---- Derived codecs ----

    /** A list of values of this codec; every element must decode. */
    default Codec<List<A>> listOf() {
        return list(this);
    }

    /** A list whose size lies in [minSize, maxSize]. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this).validate(list -> list.size() < minSize || list.size() > maxSize
                ? DataResult.error(() -> "List size " + list.size() + " is outside of range [" + minSize + ":" + maxSize + "]: " + list)
                : DataResult.success(list));
    }

    /** A codec for S, converting with total functions both ways. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** Decoding may fail in the conversion to S; encoding always converts. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** A codec for S whose conversions may fail either way. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return Codec.<A>narrow(from.apply(input)).flatMap(a -> self.encodeStart(ops, a));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> Codec.<S>narrow(to.apply(a)));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    /** Checks each decoded and encoded value. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** On a decoding error, gives the default value instead. */
    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<A> result = self.parse(ops, input);
                return result.isSuccess() ? result : DataResult.success(value);
            }
        };
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** A field that may be missing; a present but malformed value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    /** A field that may be missing, then taking the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(
                optional -> optional.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /** A map holding a "type" field decoded by this codec, whose other fields the type's codec reads. */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }

    // ---- Factories ----

    static <A> Codec<List<A>> list(Codec<A> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> encoded = new ArrayList<>(input.size());
                List<String> errors = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> result = elementCodec.encodeStart(ops, element);
                    result.result().ifPresent(encoded::add);
                    result.error().ifPresent(error -> errors.add(error.message()));
                }
                T list = ops.createList(encoded.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> decoded = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    List<T> elements = stream.toList();
                    for (int i = 0; i < elements.size(); i++) {
                        int index = i;
                        DataResult<A> result = elementCodec.parse(ops, elements.get(i));
                        result.result().ifPresent(decoded::add);
                        result.error().ifPresent(error -> errors.add("Element " + index + ": " + error.message()));
                    }
                    List<A> list = List.copyOf(decoded);
                    return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + elementCodec + "]";
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value));
    }

    /** A codec that reads nothing and always gives the value; it writes an empty map. */
    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    /** A codec built on first use, for codecs that refer to themselves or to later classes. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> delegate;

            private Codec<A> delegate() {
                if (this.delegate == null) {
                    this.delegate = supplier.get();
                }
                return this.delegate;
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return delegate().encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return delegate().parse(ops, input);
            }
        };
    }

    /** Widens a result of a subtype; results are read-only, so this is safe. */
    @SuppressWarnings("unchecked")
    private static <R> DataResult<R> narrow(DataResult<? extends R> result) {
        return (DataResult<R>) result;
    }
}
