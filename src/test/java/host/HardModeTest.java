/*
 * Server-side tests of hard mode, which each enable hardModeEnabled through the client's
 * config-update packet. They then spawn mobs, deal damage or tick the server and check the result.
 * Option changes made during a test go through the same packet, so each check also shows the
 * option taking effect without a restart.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Hard mode: mob damage, health, baby zombies, creepers, bats and bonus XP. */
abstract class HardModeTest extends HostTest {
    @BeforeEach
    void hardMode() throws Exception {
        // The player joins as an operator, so this config edit is accepted.
        option("hardModeEnabled", "true");
    }

    @Test
    void monsterHitsOnPlayersAndVillagersAreScaled() throws Exception {
        // From 20 health, a zombie hit of 4 costs 6 (1.5×, down to 14), while generic damage of 4
        // costs exactly 4 (down to 10). So only mob attacks are scaled.
        Zombie zombie = host.spawn(new Zombie(level()), 5, 0, 5);
        player.hurtServer(level(), level().damageSources().mobAttack(zombie), 4);
        assertEquals(14, player.getHealth());
        player.hurtServer(level(), level().damageSources().generic(), 4);
        assertEquals(10, player.getHealth());
        // A bat's attack of 2 costs only 2 (10 → 8), so bats are not scaled.
        player.hurtServer(level(), level().damageSources().mobAttack(host.spawn(new Bat(level()), 9, 9, 9)), 2);
        assertEquals(8, player.getHealth());
        Villager villager = host.spawn(new Villager(level()), 5, 0, 7);
        // A villager hit by a zombie for 2 loses 3 (20 → 17), the same 1.5× factor.
        villager.hurtServer(level(), level().damageSources().mobAttack(zombie), 2);
        assertEquals(17, villager.getHealth());
        // A monster hitting another monster is not scaled.
        Zombie other = host.spawn(new Zombie(level()), 5, 0, 9);
        other.hurtServer(level(), level().damageSources().mobAttack(zombie), 2);
        assertEquals(other.getMaxHealth() - 2, other.getHealth());
        // With hard mode off, the same zombie hit of 4 costs 4 (8 → 4).
        option("hardModeEnabled", "false");
        player.hurtServer(level(), level().damageSources().mobAttack(zombie), 4);
        assertEquals(4, player.getHealth());
    }

    @Test
    void monstersJoiningGetMoreHealthOnceAndZombiesBecomeBabies() throws Exception {
        option("hardModeBabyZombieChance", "100");
        Zombie zombie = host.spawn(new Zombie(level()), 5, 0, 5);
        // Max health 30 against the 20 seen at the end with hard mode off, so monsters gain half
        // again, and their health is filled to the new maximum.
        assertEquals(30, zombie.getMaxHealth());
        assertEquals(30, zombie.getHealth());
        assertTrue(zombie.isBaby());
        // Adding the same zombie again must neither raise its max health twice nor refill its
        // lowered health.
        zombie.setHealth(10);
        level().addFreshEntity(zombie);
        assertEquals(30, zombie.getMaxHealth());
        assertEquals(10, zombie.getHealth());
        assertEquals(6, host.spawn(new Bat(level()), 9, 9, 9).getMaxHealth());
        option("hardModeBabyZombieChance", "0");
        assertFalse(host.spawn(new Zombie(level()), 5, 0, 5).isBaby());
        option("hardModeEnabled", "false");
        assertEquals(20, host.spawn(new Zombie(level()), 5, 0, 5).getMaxHealth());
    }

    @Test
    void creepersGainOneRadiusOnce() throws Exception {
        // Adding the creeper a second time still leaves radius 4, one above the 3 seen with the
        // option off, so the bonus is given only once.
        Creeper creeper = host.spawn(new Creeper(level()), 5, 0, 5);
        level().addFreshEntity(creeper);
        assertEquals(4, creeper.getExplosionRadius());
        option("hardModeCreeperRadius", "false");
        assertEquals(3, host.spawn(new Creeper(level()), 5, 0, 5).getExplosionRadius());
    }

    @Test
    void batsBiteSurvivalPlayersEveryThirtyTicks() throws Exception {
        // The bat is placed right beside the player, and ticks run until the tick count is a
        // multiple of 30. The bite there costs 1 health (20 → 19) and adds poison of duration 100.
        option("hardModeBatPoisonChance", "100");
        host.spawn(new Bat(level()), 0.5, 0.5, 0);
        do host.tick(); while (host.server.getTickCount() % 30 != 0);
        assertEquals(19, player.getHealth());
        assertEquals(100, player.getEffect(MobEffects.POISON).getDuration());
        // 29 more ticks bring no second bite. The next tick lands on the following multiple of 30,
        // but with the player in creative nothing happens.
        for (int i = 0; i < 29; i++) host.tick();
        assertEquals(19, player.getHealth());
        player.setGameMode(GameType.CREATIVE);
        host.tick();
        assertEquals(19, player.getHealth());
    }

    @Test
    void bonusXpRollAddsOneAtFullChance() throws Exception {
        // At 100% chance, one stone broken with a stone pickaxe shows 2 XP; the 500 in the message
        // is the default tunnel1x2UnlockXP.
        option("hardModeXpBonusChance", "100");
        fill(Blocks.STONE, new BlockPos(0, 64, 0), new BlockPos(0, 64, 0));
        hold(Items.STONE_PICKAXE);
        host.breakBlock(new BlockPos(0, 64, 0));
        host.tick();
        host.command("/miningxp");
        assertTrue(told("XP: 2/500"));
    }
}
