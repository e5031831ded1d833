package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Stand-in for DataFixerUpper's DataResult, not the class: the outcome of decoding or encoding,
 * either a success with its value or an error with a message (and perhaps a partial value).
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    /** An error that still carries the value decoded so far. */
    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.ofNullable(partialResult));
    }

    /** The value of a success; empty for an error. */
    Optional<R> result();

    /** The error, or empty for a success. */
    Optional<Error<R>> error();

    /** The value of a success, else the partial value of an error. */
    Optional<R> partialResult();

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    /** The value of a success, or throws an IllegalStateException with the error's message. */
    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    default DataResult<R> ifSuccess(Consumer<? super R> action) {
        result().ifPresent(action);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> action) {
        error().ifPresent(action);
        return this;
    }

    /** Replaces the partial value of an error; a success is kept. */
    DataResult<R> setPartial(R partial);

    /** A successful result. */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(this.value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> partialResult() {
            return Optional.of(this.value);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(this.value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(this.value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) {
            return this.value;
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return this;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + this.value + "]";
        }
    }

    /** A failed result: a message, computed when asked for, and perhaps a partial value. */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return this.messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> partialResult() {
            return this.partialValue;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(this.messageSupplier, this.partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (this.partialValue.isEmpty()) {
                return new Error<>(this.messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(this.partialValue.get());
            String first = message();
            return next.error()
                    .<DataResult<T>>map(error -> new Error<>(() -> first + "; " + error.message(), error.partialValue()))
                    .orElseGet(() -> new Error<>(() -> first, next.result()));
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            Supplier<String> message = this.messageSupplier;
            return new Error<>(() -> function.apply(message.get()), this.partialValue);
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return new Error<>(this.messageSupplier, Optional.ofNullable(partial));
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + this.partialValue.map(value -> ": " + value).orElse("") + "]";
        }
    }
}
