/*
 * Points a player toward one of a fixed set of structures chosen by the dimension they stand in.
 * The alternate skill advances a per-dimension index stored in the player's persistent data. The
 * main skill reads that index and asks ClueLocator for the nearest loaded structure among the
 * dimension's targets. On a hit it spends energy, records a journal clue, reports a compass octant
 * and distance band, and draws a particle trail toward the structure. Any dimension other than the
 * overworld and the two echo dimensions has no targets, so both skills report dormant and do
 * nothing.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.journal.ClueLocator;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FractureSurveyorItem extends Item implements ItemActiveSkill {
    /**
     * The dimension's namespace and path are appended to this prefix, so each dimension keeps its
     * own selected index.
     */
    private static final String TARGET_KEY_PREFIX = "ue_fracture_surveyor_target_";
    private static final int ENERGY_COST = 4;
    /**
     * Set only after energy is spent; a failed search sets a 20-tick cooldown instead.
     */
    private static final int COOLDOWN_TICKS = 60;
    private static final List<ResourceLocation> OVERWORLD_TARGETS = List.of(
            UnknownEchoes.id("far_echo_cartography_court"),
            UnknownEchoes.id("far_bell_wayfarer_harbor")
    );
    private static final List<ResourceLocation> ECHO_REALM_TARGETS = List.of(
            UnknownEchoes.id("chorus_confluence_court"),
            UnknownEchoes.id("prismatic_canopy_conservatory")
    );
    private static final List<ResourceLocation> DEEP_TARGETS = List.of(
            UnknownEchoes.id("resonance_foundry"),
            UnknownEchoes.id("gravity_crown_observatory"),
            UnknownEchoes.id("voidscar_bastion"),
            UnknownEchoes.id("shattered_codex_vault"),
            UnknownEchoes.id("weightless_orrery_court"),
            UnknownEchoes.id("hushed_cathedral"),
            UnknownEchoes.id("riftglass_citadel"),
            UnknownEchoes.id("folded_celestial_archive"),
            UnknownEchoes.id("inverted_pendulum_palace"),
            UnknownEchoes.id("riftworn_memorial_court"),
            UnknownEchoes.id("palimpsest_ecology_dome"),
            UnknownEchoes.id("interlayer_expedition_ring")
    );
    // Indexed by octant of atan2(dz, dx), starting at +X (east) and turning towards +Z (south).
    private static final String[] DIRECTIONS = {
            "east", "southeast", "south", "southwest", "west", "northwest", "north", "northeast"
    };

    public FractureSurveyorItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean activateItemSkill(ServerLevel serverLevel, ServerPlayer serverPlayer, ItemStack stack, InteractionHand hand) {
        return survey(serverLevel, serverPlayer, hand);
    }

    @Override
    public boolean hasAlternateItemSkill() {
        return true;
    }

    @Override
    public boolean activateAlternateItemSkill(ServerLevel serverLevel, ServerPlayer serverPlayer, ItemStack stack, InteractionHand hand) {
        List<ResourceLocation> targets = targetsFor(serverLevel);
        if (targets.isEmpty()) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.fracture_surveyor.dormant"), true);
            return false;
        }
        String selectionKey = selectionKeyFor(serverLevel);
        // Advances the stored index by one and wraps it. An absent key reads as 0, so the first
        // press selects index 1; with the two overworld targets the index alternates 1, 0, 1.
        // floorMod also pulls a negative stored value back into range.
        int selected = Math.floorMod(serverPlayer.getPersistentData().getInt(selectionKey) + 1, targets.size());
        serverPlayer.getPersistentData().putInt(selectionKey, selected);
        serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.fracture_surveyor.selected", structureName(targets.get(selected))), true);
        // Pitch rises 0.05 per index so targets sound different: index 0 plays at 0.85 and index
        // 11 of the deep list at 1.40.
        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65F, 0.85F + selected * 0.05F);
        return true;
    }

    private boolean survey(ServerLevel serverLevel, ServerPlayer serverPlayer, InteractionHand hand) {
        List<ResourceLocation> targets = targetsFor(serverLevel);
        if (targets.isEmpty()) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.fracture_surveyor.dormant"), true);
            return false;
        }
        String selectionKey = selectionKeyFor(serverLevel);
        // Reads the selection without advancing it; floorMod keeps any stored value inside the
        // list's bounds.
        int selected = Math.floorMod(serverPlayer.getPersistentData().getInt(selectionKey), targets.size());
        if (serverPlayer.getCooldowns().isOnCooldown(this)) {
            return false;
        }
        ResourceLocation targetId = targets.get(selected);
        // The whole list is passed along with the preferred id, so the locator may return a
        // different structure from the same list.
        ClueLocator.LoadedStructureTarget located = ClueLocator.findNearestLoadedStructure(
                serverLevel,
                targets,
                targetId,
                serverPlayer.blockPosition()
        );
        if (located == null) {
            // A miss charges no energy and sets a 20-tick cooldown, a third of the success
            // cooldown.
            serverPlayer.getCooldowns().addCooldown(this, 20);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.fracture_surveyor.no_echo", structureName(targetId)), true);
            serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.5F, 0.45F);
            return false;
        }
        // When another structure from the list was found, the stored selection moves to it, so the
        // next survey and the next cycle start from what was actually found.
        if (!targetId.equals(located.id())) {
            targetId = located.id();
            serverPlayer.getPersistentData().putInt(selectionKey, targets.indexOf(targetId));
        }
        BlockPos target = located.pos();
        // Energy is charged only after a structure is located. If spending fails, no cooldown is
        // set, but a selection change made above stays.
        if (!ArtifactManager.spendEnergy(serverPlayer, ENERGY_COST)) {
            return false;
        }
        serverPlayer.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        boolean recorded = JournalManager.addClue(serverPlayer, new ExplorationClue(
                targetId.toString(),
                serverLevel.dimension().location().toString(),
                target,
                false
        ));
        // The journal is sent to the client only when addClue reports that the clue was recorded.
        if (recorded) {
            JournalManager.syncJournal(serverPlayer);
        }

        double dx = target.getX() - serverPlayer.getX();
        double dz = target.getZ() - serverPlayer.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // atan2 gives radians measured from +X toward +Z. Dividing by PI/4 and rounding picks the
        // nearest of eight octants, and floorMod maps negative results into 0..7. Example: dx = 0,
        // dz = -100 gives -PI/2, then -2, then 6, which is "north"; dx = -100, dz = 0 gives PI,
        // then 4, which is "west".
        int directionIndex = Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4.0)), 8);
        // Uses horizontal distance only: 150 blocks is near, 300 is mid, and 600 is far.
        String range = distance < 192.0 ? "near" : distance < 512.0 ? "mid" : "far";
        serverPlayer.displayClientMessage(Component.translatable(
                "message.unknown_echoes.fracture_surveyor.result",
                structureName(targetId),
                Component.translatable("direction.unknown_echoes." + DIRECTIONS[directionIndex]),
                Component.translatable("range.unknown_echoes." + range)
        ), true);

        // Height is dropped so the trail runs level from chest height toward the target.
        Vec3 direction = new Vec3(dx, 0.0, dz).normalize();
        Vec3 origin = serverPlayer.position().add(0.0, 1.2, 0.0);
        // Twelve points 0.65 blocks apart reach about 7.8 blocks. Every third point is an end rod,
        // and the sine term bobs the trail up to 0.18 blocks up or down.
        for (int step = 1; step <= 12; step++) {
            Vec3 point = origin.add(direction.scale(step * 0.65));
            serverLevel.sendParticles(
                    step % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.REVERSE_PORTAL,
                    point.x,
                    point.y + Math.sin(step * 0.7) * 0.18,
                    point.z,
                    1,
                    0.02,
                    0.02,
                    0.02,
                    0.0
            );
        }
        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.8F, 1.35F);
        serverPlayer.swing(hand, true);
        return true;
    }

    /**
     * Any dimension not matched here gets an empty list, which both skills treat as dormant.
     */
    private static List<ResourceLocation> targetsFor(ServerLevel level) {
        ResourceLocation dimensionId = level.dimension().location();
        if (dimensionId.equals(Level.OVERWORLD.location())) {
            return OVERWORLD_TARGETS;
        }
        if (dimensionId.equals(EchoPermission.ECHO_REALM_ID)) {
            return ECHO_REALM_TARGETS;
        }
        if (dimensionId.equals(EchoPermission.DEEP_ECHOES_ID)) {
            return DEEP_TARGETS;
        }
        return List.of();
    }

    private static String selectionKeyFor(ServerLevel level) {
        ResourceLocation dimensionId = level.dimension().location();
        // Example: minecraft:overworld gives ue_fracture_surveyor_target_minecraft_overworld.
        return TARGET_KEY_PREFIX + dimensionId.getNamespace() + "_" + dimensionId.getPath();
    }

    private static Component structureName(ResourceLocation id) {
        // Only the path goes into the translation key; the namespace is dropped.
        return Component.translatable("structure.unknown_echoes." + id.getPath());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.fracture_surveyor.mode", Component.keybind("key.unknown_echoes.item_alternate_skill"))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.fracture_surveyor.scan", Component.keybind("key.unknown_echoes.item_active_skill"))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.fracture_surveyor.detail")
                .withStyle(ChatFormatting.GRAY));
    }
}
