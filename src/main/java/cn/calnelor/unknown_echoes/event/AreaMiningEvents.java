package cn.calnelor.unknown_echoes.event;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Area mining: a block broken with an area tool (AreaMiningSupport) while the tool-skill key is
 * held also breaks the eight blocks around it in the plane facing the player (the horizontal
 * plane when the player looks steeply up or down). Air and unbreakable blocks are left.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class AreaMiningEvents {
    /** True while the area's own breaks run, so they do not mine areas of their own. */
    private static boolean mining;

    private AreaMiningEvents() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (mining || !(event.getPlayer() instanceof ServerPlayer player) || !ModNetworking.isToolSkillKeyActive(player)) {
            return;
        }
        boolean steep = Math.abs(player.getXRot()) > 45.0F;
        Direction facing = player.getDirection();
        Level level = event.getLevel();
        BlockPos center = event.getPos();
        mining = true;
        try {
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    if (a == 0 && b == 0) {
                        continue;
                    }
                    BlockPos pos = steep ? center.offset(a, 0, b)
                            : facing.getStepX() != 0 ? center.offset(0, a, b) : center.offset(a, b, 0);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0.0F) {
                        player.gameMode.destroyBlock(pos);
                    }
                }
            }
        } finally {
            mining = false;
        }
    }
}
