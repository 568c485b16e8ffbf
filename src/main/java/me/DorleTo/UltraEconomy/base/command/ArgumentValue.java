package me.DorleTo.UltraEconomy.base.command;

/**
 * The result of parsing one token: the raw text as typed and the resolved value, or a reason why
 * there is none. get() returns null when empty.
 */
public final class ArgumentValue<T> {

    private final String raw;
    private final T value;
    private final EmptyReason reason;

    private ArgumentValue(String raw, T value, EmptyReason reason) {
        this.raw = raw;
        this.value = value;
        this.reason = reason;
    }

    public static <T> ArgumentValue<T> of(String raw, T value) {
        return new ArgumentValue<>(raw, value, null);
    }

    public static <T> ArgumentValue<T> empty(String raw, EmptyReason reason) {
        return new ArgumentValue<>(raw, null, reason);
    }

    public boolean isValid() {
        return reason == null;
    }

    public T get() {
        return value;
    }

    public String getRaw() {
        return raw;
    }
}
