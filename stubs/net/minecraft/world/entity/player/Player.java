// Stand-in for the host game (Minecraft): a player with an inventory, sneaking, a look direction,
// a pick() result that the host sets, and the messages they were sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Reports mining speed, look target and drops in simplified form, and only records sent messages
 * as text.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final List<String> systemMessages = new ArrayList<>();
    private final List<String> overlayMessages = new ArrayList<>();
    private boolean shiftKeyDown;
    private float xRot;
    private float yRot;
    private HitResult pickResult;

    protected Player(Level level, UUID uuid) {
        super(level, uuid, 0.6F, 1.8F, 20.0);
    }

    public Inventory getInventory() { return inventory; }
    @Override public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public abstract boolean isCreative();
    public abstract boolean isSpectator();

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }

    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** What the player looks at, as the host set it; a miss when nothing is set. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        return pickResult != null ? pickResult : BlockHitResult.miss(new Vec3(getX(), getY(), getZ()), Direction.UP, blockPosition());
    }

    public void setPickResult(HitResult result) { pickResult = result; }

    /**
     * Only the held item's speed counts; the game's efficiency, effect, underwater and airborne
     * changes are not applied.
     */
    public float getDestroySpeed(BlockState state) { return getMainHandItem().getDestroySpeed(state); }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public void sendSystemMessage(Component message) { systemMessages.add(message.getString()); }
    public void sendOverlayMessage(Component message) { overlayMessages.add(message.getString()); }
    public List<String> getSystemMessages() { return systemMessages; }
    public List<String> getOverlayMessages() { return overlayMessages; }

    /** Throws the stack out at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // Unlike the game, the item appears at the feet with no throw motion, and throwRandomly is
        // ignored.
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(entity);
        return entity;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
    }
}
