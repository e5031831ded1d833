package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The resonance ritual of a core altar: the first visit records the ritual and hands the player
 * the ability's resonance token; the token is spent when the ability is absorbed, and a lost one
 * is handed out again while the ritual stands.
 */
public final class ResonanceTokenManager {
    private static final String RITUAL_PREFIX = "resonance_ritual:";

    private ResonanceTokenManager() {
    }

    public static boolean hasRitualRecord(ServerPlayer player, EchoAbilityType ability) {
        return EchoAbilityManager.hasActivatedMechanism(player, RITUAL_PREFIX + ability.getId());
    }

    /** Records the ritual and hands out its token; false when the record is full. */
    public static boolean grantRitual(ServerPlayer player, EchoAbilityType ability) {
        if (!EchoAbilityManager.activateMechanism(player, RITUAL_PREFIX + ability.getId())) {
            return false;
        }
        EchoAbilityManager.syncToClient(player);
        reissueIfMissing(player, ability);
        return true;
    }

    /** The player carries the ability's token. */
    public static boolean hasValidToken(ServerPlayer player, EchoAbilityType ability) {
        return findToken(player, ability) != null;
    }

    /** Hands out the token again when the ritual stands and the player has none; true when one was given. */
    public static boolean reissueIfMissing(ServerPlayer player, EchoAbilityType ability) {
        if (!hasRitualRecord(player, ability) || hasValidToken(player, ability)) {
            return false;
        }
        return player.getInventory().add(new ItemStack(token(ability)));
    }

    /** Spends one token; false when the player has none. */
    public static boolean consumeToken(ServerPlayer player, EchoAbilityType ability) {
        ItemStack token = findToken(player, ability);
        if (token == null) {
            return false;
        }
        token.shrink(1);
        return true;
    }

    private static ItemStack findToken(ServerPlayer player, EchoAbilityType ability) {
        Item token = token(ability);
        for (List<ItemStack> stacks : List.of(player.getInventory().items, player.getInventory().offhand)) {
            for (ItemStack stack : stacks) {
                if (stack.is(token)) {
                    return stack;
                }
            }
        }
        return null;
    }

    private static Item token(EchoAbilityType ability) {
        return switch (ability) {
            case WIND_ECHO -> ModItems.WIND_RESONANCE_TOKEN.get();
            case TIDE_ECHO -> ModItems.TIDE_RESONANCE_TOKEN.get();
            case TRUE_SIGHT_ECHO -> ModItems.TRUE_SIGHT_RESONANCE_TOKEN.get();
            case GRAVITY_ECHO -> ModItems.GRAVITY_RESONANCE_TOKEN.get();
            case VOID_ECHO -> ModItems.VOID_RESONANCE_TOKEN.get();
        };
    }
}
