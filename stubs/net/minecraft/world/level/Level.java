// Stand-in for the host game (Minecraft): a world that keeps block states (and block entities) by
// position, and its entities. A client level shares the block map of the server level it shows.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Keeps blocks and block entities in maps, possibly shared with another level, and entities in a
 * list; players come from players() and join the list only in getEntities.
 */
public abstract class Level implements LevelReader {
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    private final boolean clientSide;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean clientSide, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities) {
        this.clientSide = clientSide;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
    }

    protected Level(boolean clientSide) {
        this(clientSide, new HashMap<>(), new HashMap<>());
    }

    public boolean isClientSide() { return clientSide; }

    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    @Override public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Stores state at pos, with a fresh block entity for blocks that have one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags are ignored: unlike the game, no neighbour updates or client sync happen.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        if (state.getBlock().hasBlockEntity() && !blockEntities.containsKey(pos)) {
            blockEntities.put(pos, new BlockEntity(pos, state));
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Removes the block, spawning its drops at it when dropBlock is set. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // breaker is ignored, and no break particles or sound are sent as in the game.
        if (dropBlock) Block.dropResources(state, this, pos);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** All entities, players included. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        return all;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e) && e.isAlive() && e.getBoundingBox().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    /**
     * Sounds and level events do nothing here.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public DamageSources damageSources() { return damageSources; }
}
