package me.DorleTo.UltraEconomy.base.storage;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import com.google.gson.JsonElement;

/**
 * A reference to a storable by key. It is resolved in the storage on every call, so it follows
 * deletions. Two references are equal when their keys are equal.
 */
public class Stored<T extends Storable> {

    private final String key;
    private final Supplier<? extends SimpleStorage<T>> storage;

    /**
     * The supplier is only called when the reference is resolved.
     */
    public Stored(String key, Supplier<? extends SimpleStorage<T>> storage) {
        this.key = key;
        this.storage = storage;
    }

    /**
     * A null or JSON null key gives a reference that never resolves.
     */
    public Stored(JsonElement key, Supplier<? extends SimpleStorage<T>> storage) {
        this(key == null || key.isJsonNull() ? null : key.getAsString(), storage);
    }

    public Optional<T> get() {
        if (key == null) return Optional.empty();
        SimpleStorage<T> s = storage.get();
        return s == null ? Optional.empty() : s.get(key);
    }

    public boolean isPresent() {
        return get().isPresent();
    }

    public T orElse(T other) {
        return get().orElse(other);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Stored && Objects.equals(key, ((Stored<?>) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
