package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;
import cn.calnelor.unknown_echoes.registry.ModEntities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * The echo projector: used on the top of a block, it projects an echo projection standing where
 * the click met it, so a resonance plate clicked this way (sneaking, past the plate's own hint)
 * holds one. A player has one projection at a time: a new one sends the last away, and each
 * leaves by itself after EchoProjectionEntity.LIFETIME_TICKS.
 */
public class EchoProjectorItem extends Item {
    /** The player's persistent data key holding the UUID of the player's last projection. */
    private static final String PROJECTION_KEY = "ue_echo_projection";

    public EchoProjectorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        CompoundTag data = player.getPersistentData();
        if (data.hasUUID(PROJECTION_KEY) && level.getEntity(data.getUUID(PROJECTION_KEY)) instanceof EchoProjectionEntity previous) {
            previous.discard();
        }
        EchoProjectionEntity projection = ModEntities.ECHO_PROJECTION.get().create(level);
        Vec3 at = context.getClickLocation();
        projection.moveTo(at.x, at.y, at.z, player.getYRot(), 0.0F);
        level.addFreshEntity(projection);
        data.putUUID(PROJECTION_KEY, projection.getUUID());
        return InteractionResult.CONSUME;
    }
}
