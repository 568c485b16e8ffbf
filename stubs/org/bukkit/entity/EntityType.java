// Stand-in for the Bukkit API (not served here): org.bukkit.entity.EntityType (the 1.20.4 names).
package org.bukkit.entity;

/**
 * isAlive returns a flag fixed for each constant, whereas Bukkit checks the entity class; the
 * living types also come first, so ordinal() and values() order differ from Bukkit's, which starts
 * with DROPPED_ITEM.
 */
public enum EntityType {
    ELDER_GUARDIAN(true), WITHER_SKELETON(true), STRAY(true), HUSK(true), ZOMBIE_VILLAGER(true), SKELETON_HORSE(true),
    ZOMBIE_HORSE(true), ARMOR_STAND(true), DONKEY(true), MULE(true), EVOKER(true), VEX(true),
    VINDICATOR(true), ILLUSIONER(true), CREEPER(true), SKELETON(true), SPIDER(true), GIANT(true),
    ZOMBIE(true), SLIME(true), GHAST(true), ZOMBIFIED_PIGLIN(true), ENDERMAN(true), CAVE_SPIDER(true),
    SILVERFISH(true), BLAZE(true), MAGMA_CUBE(true), ENDER_DRAGON(true), WITHER(true), BAT(true),
    WITCH(true), ENDERMITE(true), GUARDIAN(true), SHULKER(true), PIG(true), SHEEP(true),
    COW(true), CHICKEN(true), SQUID(true), WOLF(true), MUSHROOM_COW(true), SNOWMAN(true),
    OCELOT(true), IRON_GOLEM(true), HORSE(true), RABBIT(true), POLAR_BEAR(true), LLAMA(true),
    PARROT(true), VILLAGER(true), TURTLE(true), PHANTOM(true), COD(true), SALMON(true),
    PUFFERFISH(true), TROPICAL_FISH(true), DROWNED(true), DOLPHIN(true), CAT(true), PANDA(true),
    PILLAGER(true), RAVAGER(true), TRADER_LLAMA(true), WANDERING_TRADER(true), FOX(true), BEE(true),
    HOGLIN(true), PIGLIN(true), STRIDER(true), ZOGLIN(true), PIGLIN_BRUTE(true), AXOLOTL(true),
    GLOW_SQUID(true), GOAT(true), ALLAY(true), FROG(true), TADPOLE(true), WARDEN(true),
    CAMEL(true), SNIFFER(true), PLAYER(true), DROPPED_ITEM(false), EXPERIENCE_ORB(false), AREA_EFFECT_CLOUD(false),
    EGG(false), LEASH_HITCH(false), PAINTING(false), ARROW(false), SNOWBALL(false), FIREBALL(false),
    SMALL_FIREBALL(false), ENDER_PEARL(false), ENDER_SIGNAL(false), SPLASH_POTION(false), THROWN_EXP_BOTTLE(false), ITEM_FRAME(false),
    WITHER_SKULL(false), PRIMED_TNT(false), FALLING_BLOCK(false), FIREWORK(false), SPECTRAL_ARROW(false), SHULKER_BULLET(false),
    DRAGON_FIREBALL(false), EVOKER_FANGS(false), MINECART_COMMAND(false), BOAT(false), MINECART(false), MINECART_CHEST(false),
    MINECART_FURNACE(false), MINECART_TNT(false), MINECART_HOPPER(false), MINECART_MOB_SPAWNER(false), LLAMA_SPIT(false), ENDER_CRYSTAL(false),
    TRIDENT(false), GLOW_ITEM_FRAME(false), MARKER(false), CHEST_BOAT(false), BLOCK_DISPLAY(false), INTERACTION(false),
    ITEM_DISPLAY(false), TEXT_DISPLAY(false), FISHING_HOOK(false), LIGHTNING(false), UNKNOWN(false);

    private final boolean living;

    EntityType(boolean living) {
        this.living = living;
    }

    public boolean isAlive() {
        return living;
    }
}
