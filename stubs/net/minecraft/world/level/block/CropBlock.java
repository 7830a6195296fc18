// Stand-in for the host game (Minecraft): a crop that grows through its ages on farmland.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    private final IntegerProperty age;
    private final int maxAge;
    private final String produceId;

    /** produceId is what a grown crop yields besides its seed (the seed itself for carrots). */
    public CropBlock(IntegerProperty age, int maxAge, String produceId) {
        super(0.0F);
        notSolid();
        this.age = age;
        this.maxAge = maxAge;
        this.produceId = produceId;
        addProperty(age, 0);
    }

    public int getAge(BlockState state) { return state.getValue(age); }
    public boolean isMaxAge(BlockState state) { return getAge(state) >= maxAge; }
    public BlockState getStateForAge(int value) { return defaultBlockState().setValue(age, value); }

    @Override public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).getBlock() instanceof FarmBlock;
    }

    /** A grown crop gives one produce and two seeds, or three when produce and seed are one item. */
    @Override protected List<ItemStack> drops(BlockState state) {
        List<ItemStack> list = new ArrayList<>();
        Item seed = asItem();
        if (!isMaxAge(state)) {
            list.add(new ItemStack(seed));
            return list;
        }
        Item produce = item(produceId);
        if (produce == seed) {
            list.add(new ItemStack(seed, 3));
        } else {
            list.add(new ItemStack(produce));
            list.add(new ItemStack(seed, 2));
        }
        return list;
    }
}
