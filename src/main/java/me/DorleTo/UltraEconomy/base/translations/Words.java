package me.DorleTo.UltraEconomy.base.translations;

/**
 * Single translatable words, in lower case where they are used mid-sentence. They have no
 * colours; callers add their own.
 */
public final class Words {

    public static final Phrase ENABLED = Phrase.create("words.enabled", "enabled");
    public static final Phrase DISABLED = Phrase.create("words.disabled", "disabled");
    public static final Phrase ENABLE = Phrase.create("words.enable", "enable");
    public static final Phrase DISABLE = Phrase.create("words.disable", "disable");
    public static final Phrase ADD = Phrase.create("words.add", "Add");
    public static final Phrase REMOVE = Phrase.create("words.remove", "Remove");
    public static final Phrase WITH = Phrase.create("words.with", "with");
    public static final Phrase FOR = Phrase.create("words.for", "for");

    private Words() {
    }

}
