/*
 * Holds every tunable setting as an Option_fabric in the fixed list ALL, each pairing display
 * metadata with a typed getter and setter on an OreVeinConfig. The private bool and integer
 * builders wrap typed lambdas into Object-typed ones so both kinds share one record. A caller
 * turns a key and a raw string into a stored value through apply. apply finds the option with
 * byKey, parses and checks the text by kind, clamps integers to the option's range, and writes
 * through the setter only when the value differs. isDefault compares a config's value with the one
 * read from OreVeinConfig.DEFAULTS.
 */
package com.jaldara;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The config option registry. Each option carries its key, tab, label,
 * tooltip and range, plus a getter/setter bound to {@link OreVeinConfig}.
 * Options are grouped into the General, Tunnel and Hard Mode tabs.
 */
public final class ConfigOptions_fabric {

    /**
     * Tab names used for grouping. The entries in ALL pass the same text as literals rather than
     * these constants, so renaming a constant alone leaves the options on the old tab string.
     */
    public static final String TAB_GENERAL = "General";
    public static final String TAB_TUNNEL = "Tunnel";
    public static final String TAB_HARDMODE = "Hard Mode";

    /**
     * Chooses how apply parses a raw string. BOOL options are built with min and max of 0, and
     * apply never reads those values.
     */
    public enum Kind_fabric { BOOL, INT }

    /**
     * One config field. {@code getter}/{@code setter} are bound to OreVeinConfig; generic so ints and bools share the record. min/max only matter for INTs.
     */
    public record Option_fabric(
            String key,
            Kind_fabric  kind,
            String       tab,
            String       label,
            String       tooltip,
            int          min,
            int          max,
            Function<OreVeinConfig, Object> getter,
            BiConsumer<OreVeinConfig, Object> setter) {

        /**
         * Reads through the shared getter and casts the result. On an INT option this throws
         * ClassCastException, because the getter yields an Integer.
         */
        public boolean getBool(OreVeinConfig c) {
            return (Boolean) getter.apply(c);
        }

        /**
         * Counterpart of getBool. On a BOOL option the Boolean fails the Integer cast.
         */
        public int getInt(OreVeinConfig c) {
            return (Integer) getter.apply(c);
        }

        /** True when the current value is the factory default. */
        public boolean isDefault(OreVeinConfig c) {
            // Applies the same getter to both configs and compares with equals, so boxed values
            // with equal content match. For example, a maxVeinSizeOres equal to the one in
            // DEFAULTS reports true.
            return getter.apply(c).equals(getter.apply(OreVeinConfig.DEFAULTS));
        }
    }

    /**
     * Immutable list built once when the class initializes. byKey scans it in this order, so if
     * two entries shared a key the earlier one would win. Each entry's tab argument is one of the
     * three tab strings, and each integer range includes both of its ends.
     */
    public static final List<Option_fabric> ALL = List.of(
            bool("enforceToolTiers", "General",
                    "Enforce Tool Tiers",
                    "Require the correct tool tier to vein mine: iron+ for gold/redstone, diamond+ for diamond/emerald, netherite for debris and obsidian.",
                    c -> c.enforceToolTiers, (c, v) -> c.enforceToolTiers = v),
            bool("defaultItemTeleport", "General",
                    "Auto-Collect Default",
                    "Default Auto-Collect (drops go straight to the inventory) for players who never toggled it themselves.",
                    c -> c.defaultItemTeleport, (c, v) -> c.defaultItemTeleport = v),
            integer("maxVeinSizeOres", "General", "Max Vein: Ores", 1, 4096,
                    "Maximum blocks broken per vein for ores and ancient debris.",
                    c -> c.maxVeinSizeOres, (c, v) -> c.maxVeinSizeOres = v),
            integer("maxVeinSizeLogs", "General", "Max Vein: Logs", 1, 4096,
                    "Maximum blocks broken per vein for logs, wood, stems and hyphae.",
                    c -> c.maxVeinSizeLogs, (c, v) -> c.maxVeinSizeLogs = v),
            integer("maxVeinSizeLeaves", "General", "Max Vein: Leaves", 1, 4096,
                    "Maximum blocks broken per vein for leaves.",
                    c -> c.maxVeinSizeLeaves, (c, v) -> c.maxVeinSizeLeaves = v),
            integer("maxVeinSizeStone", "General", "Max Vein: Stone", 1, 4096,
                    "Maximum blocks broken per vein for stone, dirt and other bulk blocks.",
                    c -> c.maxVeinSizeStone, (c, v) -> c.maxVeinSizeStone = v),
            integer("maxVeinSizeCrops", "General", "Max Vein: Crops", 1, 4096,
                    "Maximum crops harvested per vein-harvest sweep (sneak + break with a hoe).",
                    c -> c.maxVeinSizeCrops, (c, v) -> c.maxVeinSizeCrops = v),

            bool("vanillaMiningSpeed", "General", "Vanilla Mining Speed",
                    "Each vein-mined block takes as long as breaking it by hand with the held tool. "
                            + "Tunnels stay instant. Off uses the min/max delay clamp below.",
                    c -> c.vanillaMiningSpeed, (c, v) -> c.vanillaMiningSpeed = v),
            integer("minDelayMs", "General",
                    "Min Block Delay (ms)", 0, 5000,
                    "Fastest allowed delay between vein-mined blocks. 50 ms = 1 game tick.",
                    c -> c.minDelayMs, (c, v) -> c.minDelayMs = v),
            integer("maxDelayMs", "General",
                    "Max Block Delay (ms)", 0, 5000,
                    "Slowest allowed delay between vein-mined blocks (hard blocks with a weak tool).",
                    c -> c.maxDelayMs, (c, v) -> c.maxDelayMs = v),

            integer("stopAtDurability", "General", "Stop At Durability", 0, 1000,
                    "Stop auto-mining when the tool has this much durability left, so it never breaks.",
                    c -> c.stopAtDurability, (c, v) -> c.stopAtDurability = v),
            bool("allowToolBreak", "General",
                    "Allow Tool Break",
                    "Ignore Stop At Durability: every mined block costs durability and the tool can break mid-vein, like vanilla.",
                    c -> c.allowToolBreak, (c, v) -> c.allowToolBreak = v),
            bool("enableTorchPlacement", "General",
                    "Torch Placement",
                    "Sneak + right-click with a Netherite Pickaxe or Axe places a torch from your inventory.",
                    c -> c.enableTorchPlacement, (c, v) -> c.enableTorchPlacement = v),

            bool("enable1x2Tunnel", "Tunnel",
                    "Enable 1×2 Tunnel",
                    "Allow the 1×2 tunnel mode (player-height corridor).",
                    c -> c.enable1x2Tunnel, (c, v) -> c.enable1x2Tunnel = v),
            bool("enable3x3Tunnel", "Tunnel",
                    "Enable 3×3 Tunnel",
                    "Allow the 3×3 tunnel mode.",
                    c -> c.enable3x3Tunnel, (c, v) -> c.enable3x3Tunnel = v),
            bool("enable5x5Tunnel", "Tunnel",
                    "Enable 5×5 Tunnel",
                    "Allow the 5×5 tunnel mode.",
                    c -> c.enable5x5Tunnel, (c, v) -> c.enable5x5Tunnel = v),
            integer("tunnel1x2UnlockXP", "Tunnel", "1×2 Unlock XP", 0, 1000000,
                    "Mining XP required to use the 1×2 tunnel mode.",
                    c -> c.tunnel1x2UnlockXP, (c, v) -> c.tunnel1x2UnlockXP = v),
            integer("tunnel3x3UnlockXP", "Tunnel", "3×3 Unlock XP", 0, 1000000,
                    "Mining XP required to use the 3×3 tunnel mode.",
                    c -> c.tunnel3x3UnlockXP, (c, v) -> c.tunnel3x3UnlockXP = v),
            integer("tunnel5x5UnlockXP", "Tunnel", "5×5 Unlock XP", 0, 1000000,
                    "Mining XP required to use the 5×5 tunnel mode.",
                    c -> c.tunnel5x5UnlockXP, (c, v) -> c.tunnel5x5UnlockXP = v),
            integer("customSizeUnlockXP", "Tunnel", "Custom Size Unlock XP", 0, 1000000,
                    "Mining XP required to use the Custom Size tunnel mode.",
                    c -> c.customSizeUnlockXP, (c, v) -> c.customSizeUnlockXP = v),
            integer("maxCustomSize", "Tunnel", "Max Custom Size", 1, 99,
                    "Largest allowed Custom Size dimension per axis.",
                    c -> c.maxCustomSize, (c, v) -> c.maxCustomSize = v),

            bool("enableMassTill", "Tunnel",
                    "Enable Mass Till",
                    "Sneak + right-click with a Netherite Hoe tills an area instead of one block.",
                    c -> c.enableMassTill, (c, v) -> c.enableMassTill = v),
            bool("enableVeinHarvest", "Tunnel",
                    "Enable Vein Harvest",
                    "Sneak + break a grown crop with a hoe harvests the connected patch and replants it.",
                    c -> c.enableVeinHarvest, (c, v) -> c.enableVeinHarvest = v),

            // ---- Hard Mode ----
            bool("hardModeEnabled", "Hard Mode",
                    "Hard Mode",
                    "Master switch for the hostile-world layer: tougher mobs, harder hits, "
                            + "vampire bats, baby zombie plague — plus bonus mining XP. "
                            + "Off = pure vanilla.",
                    c -> c.hardModeEnabled, (c, v) -> c.hardModeEnabled = v),
            integer("hardModeHealthPercent", "Hard Mode", "Mob Health %", 100, 500,
                    "Hostile mob max health, as a percent (150 = ×1.5). Applies to "
                            + "monsters when they spawn or next load; no armor or equipment changes.",
                    c -> c.hardModeHealthPercent, (c, v) -> c.hardModeHealthPercent = v),
            integer("hardModeDamagePercent", "Hard Mode", "Mob Damage %", 100, 500,
                    "Damage mobs deal to players, villagers and iron golems, as a percent "
                            + "(150 = ×1.5). Covers melee, arrows and creeper explosions. Gear up "
                            + "before relying on iron farms.",
                    c -> c.hardModeDamagePercent, (c, v) -> c.hardModeDamagePercent = v),
            bool("hardModeBatBite", "Hard Mode",
                    "Vampire Bats",
                    "Bats bite players within reach for half a heart every couple of seconds. "
                            + "Caves stop being safe ambience.",
                    c -> c.hardModeBatBite, (c, v) -> c.hardModeBatBite = v),
            integer("hardModeBatPoisonChance", "Hard Mode", "Bat Poison %", 0, 100,
                    "Chance a bat bite also applies Poison for 5 seconds.",
                    c -> c.hardModeBatPoisonChance, (c, v) -> c.hardModeBatPoisonChance = v),
            bool("hardModeCreeperRadius", "Hard Mode",
                    "Bigger Creeper Craters",
                    "Creepers spawn with +1 explosion radius — more block damage, not just more hurt.",
                    c -> c.hardModeCreeperRadius, (c, v) -> c.hardModeCreeperRadius = v),
            integer("hardModeBabyZombieChance", "Hard Mode", "Baby Zombie %", 0, 100,
                    "Chance a freshly spawned zombie becomes a baby, on top of vanilla's "
                            + "~5%. Fast, tiny, hard to hit.",
                    c -> c.hardModeBabyZombieChance, (c, v) -> c.hardModeBabyZombieChance = v),
            integer("hardModeXpBonusChance", "Hard Mode", "Bonus XP %", 0, 100,
                    "The carrot: chance per pickaxe block for +1 extra mining XP while "
                            + "Hard Mode is on.",
                    c -> c.hardModeXpBonusChance, (c, v) -> c.hardModeXpBonusChance = v)
    );

    /**
     * Cannot be instantiated; every member is static.
     */
    private ConfigOptions_fabric() {}

    /**
     * Linear scan that calls equals on each option's key, so a null argument matches nothing and
     * yields null rather than throwing. Unknown keys also yield null, which apply turns into
     * false.
     */
    public static Option_fabric byKey(String key) {
        for (Option_fabric o : ALL) if (o.key().equals(key)) return o;
        return null;
    }

    /**
     * Apply a raw string value to one option, clamping ints to
     * range. Returns {@code true} when the stored value actually changed.
     */
    public static boolean apply(OreVeinConfig cfg, String key, String value) {
        // The lookup comes first, so an unknown key is rejected before any parsing.
        Option_fabric o = byKey(key);
        // A null config, an unknown key or a null value each report no change instead of throwing.
        if (o == null || cfg == null || value == null) return false;
        Object newValue;
        switch (o.kind()) {
            case BOOL -> {
                // Strict: "truee" must not silently become false.
                if (!"true".equals(value) && !"false".equals(value)) return false;
                // Only the two exact lowercase words reach this line. Unlike the INT branch, the
                // text is not trimmed, so " true" is rejected.
                newValue = Boolean.parseBoolean(value);
            }
            case INT -> {
                try {
                    // Surrounding whitespace is trimmed. Text outside int range, such as
                    // "99999999999", throws and is reported as false.
                    int n = Integer.parseInt(value.trim());
                    // Clamps to the range instead of rejecting the value: "9000" for
                    // maxVeinSizeOres stores 4096, and "-5" for minDelayMs stores 0.
                    newValue = Math.max(o.min(), Math.min(o.max(), n));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            // Rejects any kind without a case above. With this branch, every path that leaves the
            // switch has assigned newValue.
            default -> {
                return false;
            }
        }
        // Compares the boxed new value with the current one. A write that changes nothing returns
        // false and skips the setter, including a clamp that lands on the current value.
        if (newValue.equals(o.getter().apply(cfg))) return false;
        // The setter casts back to Boolean or Integer. apply produces a Boolean for BOOL and an
        // Integer for INT, which matches what each builder's setter expects.
        o.setter().accept(cfg, newValue);
        return true;
    }

    // ---- builders ----

    private static Option_fabric bool(String key, String tab, String label, String tooltip,
                                Function<OreVeinConfig, Boolean> get,
                                BiConsumer<OreVeinConfig, Boolean> set) {
        // Records BOOL with an unused 0..0 range and adapts the typed lambdas. Reads are widened
        // to Object, and writes cast the Object back to Boolean, so handing the setter any other
        // type throws ClassCastException.
        return new Option_fabric(key, Kind_fabric.BOOL, tab, label, tooltip, 0, 0,
                c -> get.apply(c), (c, v) -> set.accept(c, (Boolean) v));
    }

    /**
     * The same adaptation for INT, keeping min and max for the clamp in apply. The parameter order
     * puts min and max before the tooltip, unlike bool.
     */
    private static Option_fabric integer(String key, String tab, String label, int min, int max, String tooltip,
                                 Function<OreVeinConfig, Integer> get,
                                 BiConsumer<OreVeinConfig, Integer> set) {
        return new Option_fabric(key, Kind_fabric.INT, tab, label, tooltip, min, max,
                c -> get.apply(c), (c, v) -> set.accept(c, (Integer) v));
    }
}
