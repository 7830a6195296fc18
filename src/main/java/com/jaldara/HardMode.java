package com.jaldara;

import com.jaldara.mixin.CreeperRadiusAccessor;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Hard Mode: make existing vanilla mobs trickier.
 * Mostly numeric tuning driven by {@link OreVeinConfig} knobs, plus a tiny bat-bite.
 */
public final class HardMode {

    private static final String PROCESSED_TAG = "orevein_hm";
    private static final Identifier HEALTH_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("orevein", "hard_mode_health");

    /** Bat bite cadence in ticks (30 ticks = 1.5s). */
    private static final int BAT_BITE_INTERVAL_TICKS = 30;
    private static final int BAT_POISON_DURATION_TICKS = 100; // 5s

    /**
     * This stays null until setConfig runs, and enabled() reports false until then.
     */
    private static OreVeinConfig config;

    private HardMode() {}

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    public static boolean enabled() {
        return config != null && config.hardModeEnabled;
    }

    /**
     * Scale hostile-mob damage on players, villagers, and Iron Golems. Returns the input
     * {@code amount} unchanged when the source isn't a hostile mob, or when hard mode is off,
     * or when damagePercent == 100. One check covers all three target types — same logic, same
     * percent knob.
     */
    public static float scaleMobDamage(LivingEntity victim, DamageSource source, float amount) {
        // enabled() is checked first, so config is non-null below. At 100 percent the multiply
        // would change nothing.
        if (!enabled() || config.hardModeDamagePercent == 100) return amount;
        if (!(victim instanceof Player) && !(victim instanceof Villager) && !(victim instanceof IronGolem)) {
            return amount;
        }
        // Damage with no causing entity fails this check and stays unscaled.
        if (!(source.getEntity() instanceof Monster)) return amount;
        // Float division keeps fractions. For example, 150 percent turns 6 damage into 9.
        return amount * (config.hardModeDamagePercent / 100f);
    }

    /**
     * For any {@link Monster} joining the world: bump max health, (for Zombies) maybe swap to
     * baby, and optionally enlarge the Creeper explosion radius.
     */
    public static void onEntityJoin(Entity entity) {
        if (!enabled()) return;
        if (!(entity instanceof Monster mob)) return;
        // tag-gate: only process each entity once
        if (!entity.addTag(PROCESSED_TAG)) return;

        int healthPct = config.hardModeHealthPercent;
        if (healthPct != 100) {
            AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
            // The tag persists with the entity, and this check keeps a modifier that is already
            // present from being added a second time.
            if (maxHealth != null && !maxHealth.hasModifier(HEALTH_MODIFIER_ID)) {
                // ADD_MULTIPLIED_TOTAL: value = base * (1 + amount), where amount = pct/100 - 1.
                // e.g. 130 → amount 0.3 → final = base * 1.3
                double amount = (healthPct / 100.0) - 1.0;
                maxHealth.addPermanentModifier(new AttributeModifier(
                        HEALTH_MODIFIER_ID,
                        amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                // Refill after the modifier so the mob spawns at its new maximum. Otherwise a
                // boosted mob would start at its old health.
                mob.setHealth(mob.getMaxHealth());
            }
        }

        if (mob instanceof Zombie zombie) {
            // nextInt(100) yields 0 to 99, so a chance of 0 never converts and 100 or more always
            // does.
            if (!zombie.isBaby() && zombie.getRandom().nextInt(100) < config.hardModeBabyZombieChance) {
                zombie.setBaby(true);
            }
        }

        if (config.hardModeCreeperRadius && mob instanceof Creeper creeper) {
            // Creeper has no public setter for its explosion radius; go through the mixin accessor.
            CreeperRadiusAccessor accessor = (CreeperRadiusAccessor) creeper;
            // This adds one block per creeper. The tag gate means it runs once per entity, so the
            // radius does not keep growing.
            accessor.setExplosionRadius(accessor.getExplosionRadius() + 1);
        }
    }

    /**
     * On server tick: every {@link #BAT_BITE_INTERVAL_TICKS} ticks, scan players within
     * 1 block for any Bat; if found, deal 0.5♥ and roll for poison.
     */
    public static void onServerTick(MinecraftServer server) {
        if (!enabled() || !config.hardModeBatBite) return;
        // Every player is checked on the same tick, once per interval.
        if (server.getTickCount() % BAT_BITE_INTERVAL_TICKS != 0) return;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
                // The box grows by 1 block on every side of the player's hitbox.
                List<Bat> bats = level.getEntitiesOfClass(Bat.class, player.getBoundingBox().inflate(1.0));
                if (bats.isEmpty()) continue;
                // Only the first bat bites, so several nearby bats still deal one hit per
                // interval.
                Bat bat = bats.get(0);
                player.hurtServer(level, level.damageSources().mobAttack(bat), 1.0f); // 1.0 health = 0.5♥
                if (player.getRandom().nextInt(100) < config.hardModeBatPoisonChance) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, BAT_POISON_DURATION_TICKS),
                            bat);
                }
            }
        }
    }

    /**
     * Rolls the hard-mode XP bonus chance; returns 1 bonus XP unit on success, otherwise 0.
     */
    public static int rollBonusXp(ServerPlayer player) {
        if (!enabled() || config.hardModeXpBonusChance <= 0) return 0;
        return player.getRandom().nextInt(100) < config.hardModeXpBonusChance ? 1 : 0;
    }
}
