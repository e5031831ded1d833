package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.journal.ClueLocator;
import cn.calnelor.unknown_echoes.journal.ClueMapSearch;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * A clue map: using it searches, around the player, among the mod's structures that the player's
 * dimension holds and the journal does not know yet. It names no preferred one, so the search
 * ranks the starts of one of those kinds, drawn at random, ahead of the others (each nearest
 * first). The structure found is recorded as a clue; one map is used up when a clue is added.
 */
public class ClueMapItem extends Item {
    public ClueMapItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        ClueMapSearch.RequestResult result = ClueMapSearch.request(serverPlayer, structuresOf(serverLevel), null, ClueMapItem::finish);
        serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.clue_map."
                + result.name().toLowerCase(Locale.ROOT)), true);
        return result == ClueMapSearch.RequestResult.UNAVAILABLE ? InteractionResultHolder.fail(stack) : InteractionResultHolder.consume(stack);
    }

    /** The ids of the mod's structures that the level's structure sets place. */
    private static List<ResourceLocation> structuresOf(ServerLevel level) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        return level.getChunkSource().getGeneratorState().possibleStructureSets().stream()
                .map(Holder::value)
                .flatMap(set -> set.structures().stream())
                .map(StructureSet.StructureSelectionEntry::structure)
                .map(structure -> registry.getKey(structure.value()))
                .filter(id -> id != null && id.getNamespace().equals(UnknownEchoes.MODID))
                .distinct()
                .toList();
    }

    private static void finish(ServerPlayer player, ClueLocator.LocateOutcome outcome) {
        String result = outcome.result().name().toLowerCase(Locale.ROOT);
        if (outcome.structureId() == null) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.clue_map." + result), true);
            return;
        }
        player.displayClientMessage(Component.translatable("message.unknown_echoes.clue_map." + result,
                Component.translatable("structure.unknown_echoes." + outcome.structureId().getPath())), true);
        if (outcome.result() == ClueLocator.LocateResult.ADDED && !player.isCreative()) {
            for (InteractionHand hand : InteractionHand.values()) {
                if (player.getItemInHand(hand).getItem() instanceof ClueMapItem) {
                    player.getItemInHand(hand).shrink(1);
                    return;
                }
            }
        }
    }
}
