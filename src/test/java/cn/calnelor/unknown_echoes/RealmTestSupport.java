package cn.calnelor.unknown_echoes;

import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What the realm tests share: a level of the server with a floor at y 63, a player standing on it,
 * creatures put on it, and the player's right click on a block as the game dispatches it.
 */
public final class RealmTestSupport {
    private RealmTestSupport() {
    }

    /** The overworld or one of the mod's dimensions ("echo_realm", "deep_echoes"), floored from -40 to 40. */
    public static ServerLevel flooredLevel(ExampleBoot boot, String dimension) {
        ServerLevel level = dimension == null ? boot.overworld()
                : boot.server.getLevel(ResourceKey.create(Registries.DIMENSION, UnknownEchoes.id(dimension)));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-40, 63, -40), new BlockPos(40, 63, 40))) {
            level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }
        return level;
    }

    /** A player logged in and standing at (0.5, 64, 0.5) of the level. */
    public static ServerPlayer playerIn(ExampleBoot boot, ServerLevel level, String name) {
        ServerPlayer player = boot.login(name);
        player.teleportTo(level, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        return player;
    }

    public static <T extends Mob> T spawn(Level level, EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.setPos(x, 64.0D, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The player right-clicks the top of a block holding the stack (empty for a bare hand). */
    public static InteractionResult click(ServerPlayer player, BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player right-clicks the top of a block with what the main hand holds. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Runs ticks, healing the players fully after each, so a boss fight can be watched to its end. */
    public static void tickHealing(ExampleBoot boot, int ticks, ServerPlayer... players) {
        for (int i = 0; i < ticks; i++) {
            boot.tick(1);
            for (ServerPlayer player : players) {
                player.setHealth(player.getMaxHealth());
            }
        }
    }

    /** The key of the last message the player got, or "" when none. */
    public static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.isEmpty() ? "" : player.receivedMessages.getLast().getKey();
    }
}
