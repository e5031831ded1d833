package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Stand-in for Minecraft's FlowerBlock, not the class: a bush with the effect a suspicious stew
 * made from it gives, and for how long.
 */
public class FlowerBlock extends BushBlock {
    private final Holder<MobEffect> effect;
    private final float effectSeconds;

    public FlowerBlock(Holder<MobEffect> effect, float effectSeconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.effect = effect;
        this.effectSeconds = effectSeconds;
    }

    @Override
    protected MapCodec<? extends FlowerBlock> codec() {
        return MapCodec.unit(() -> new FlowerBlock(this.effect, this.effectSeconds, this.properties));
    }
}
