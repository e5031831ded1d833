package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Spawner;

/**
 * Stand-in for Minecraft's SpawnEggItem, not the class: an egg with its entity type.
 * Used on a spawner it sets the spawner's type; used on another block it puts a new entity of
 * its type on the clicked block (in it, when the block does not collide), facing away from the
 * player. Either way one egg is used up, except by a creative player.
 */
public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    /** The colours only tint the egg's drawing, which the stand-in does not do. */
    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        return this.defaultType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        EntityType<?> type = getType(stack);
        if (level.getBlockEntity(pos) instanceof Spawner spawner) {
            spawner.setEntityId(type, level.getRandom());
            consume(stack, context.getPlayer());
            return InteractionResult.CONSUME;
        }
        BlockPos spawnPos = level.getBlockState(pos).blocksMotion() ? pos.relative(context.getClickedFace()) : pos;
        Entity entity = type.create(level);
        if (entity == null) {
            return InteractionResult.PASS;
        }
        entity.setPos(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D);
        if (context.getPlayer() != null) {
            entity.setYRot(context.getPlayer().getYRot() + 180.0F);
        }
        if (level.addFreshEntity(entity)) {
            consume(stack, context.getPlayer());
        }
        return InteractionResult.CONSUME;
    }

    private static void consume(ItemStack stack, Player player) {
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }
}
