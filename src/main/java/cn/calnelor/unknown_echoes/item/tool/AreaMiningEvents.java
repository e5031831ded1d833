package cn.calnelor.unknown_echoes.item.tool;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.network.ModNetworking;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Area mining: while a player holds the tool-skill key with a supported tool, breaking a block
 * also breaks the eight around it in the plane the player faces (the floor or ceiling when
 * looking steeply up or down, else the wall ahead). Only blocks the tool mines faster than a hand
 * break, each wearing the tool as any block it mines does.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class AreaMiningEvents {
    /** Pitch beyond which the player mines a floor or ceiling rather than a wall. */
    private static final float STEEP_PITCH = 45.0F;
    /** Players whose extra breaks are under way, so those breaks do not spread again. */
    private static final Set<UUID> MINING = new HashSet<>();

    private AreaMiningEvents() {
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || MINING.contains(player.getUUID())
                || !ModNetworking.isToolSkillKeyActive(player)) {
            return;
        }
        Direction facing = Math.abs(player.getXRot()) > STEEP_PITCH ? Direction.UP : player.getDirection();
        MINING.add(player.getUUID());
        try {
            for (BlockPos pos : planeAround(event.getPos(), facing)) {
                breakIfMineable(player, event.getLevel(), pos);
            }
        } finally {
            MINING.remove(player.getUUID());
        }
    }

    private static void breakIfMineable(ServerPlayer player, Level level, BlockPos pos) {
        ItemStack tool = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        if (tool.isEmpty() || state.isAir() || tool.getDestroySpeed(state) <= 1.0F) {
            return;
        }
        player.gameMode.destroyBlock(pos);
    }

    /** The eight blocks around the centre in the plane across the facing. */
    private static Set<BlockPos> planeAround(BlockPos center, Direction facing) {
        Set<BlockPos> around = new HashSet<>();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                if (facing.getStepY() != 0) {
                    around.add(center.offset(a, 0, b));
                } else if (facing.getStepX() != 0) {
                    around.add(center.offset(0, a, b));
                } else {
                    around.add(center.offset(a, b, 0));
                }
            }
        }
        return around;
    }
}
