/*
 * Checks the client's drawing as a joined client sees it, using a ClientRun. Its boot ticks the
 * server, its client renders frames and GUI, and its level and player are shared. draw renders one
 * entity into a recording buffer source and keys each buffer by render type name and texture, and
 * models lists the baked models a block entity renderer emits. Tests then read the recorded
 * models, poses, colours, light, vertices, GUI fills and item draws. Some values depend on server
 * ticks reaching the client, so each test ticks the boot before it draws.
 */
package cn.calnelor.unknown_echoes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.block.deep.EndingRecordTableBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlockEntity;
import cn.calnelor.unknown_echoes.client.model.ThemedEchoArmorModel;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;

/**
 * The client setup as a joined client uses it: entity renderers with their layers, the boss
 * attack layers, the block entity renderers, the HUD rings, the World Echo wings and the themed
 * armor models.
 */
class ClientSetupTest {
    /** Draws the entity at the camera as a frame does; answers the buffers by render type name. */
    private static Map<String, VertexConsumer> draw(ClientRun run, Entity entity) {
        // A fresh recording source per call, so each map holds only this entity's buffers.
        MultiBufferSource buffers = new MultiBufferSource();
        run.client.getEntityRenderDispatcher().render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F, new PoseStack(), buffers, 0);
        // Keys look like "entity_cutout_no_cull textures/entity/silent_walker.png": the render
        // type name, a space, and the texture without the mod's namespace, or nothing when the
        // texture is null. Collectors.toMap throws if two buffers share a key.
        return buffers.buffers().entrySet().stream().collect(Collectors.toMap(
                entry -> entry.getKey().name() + " " + Objects.toString(entry.getKey().texture(), "").replace("unknown_echoes:", ""),
                Map.Entry::getValue));
    }

    @Test
    void everyEntityTypeIsDrawnWithItsLayersAndThemedArmorHasItsModel() {
        ClientRun run = new ClientRun("Viewer");
        // Each registered entity type is created in the client level and drawn once.
        for (var type : ModEntities.ENTITY_TYPES.getEntries()) {
            Map<String, VertexConsumer> drawn = draw(run, type.get().create(run.level));
            String path = type.getId().getPath();
            if (type.get() == ModEntities.ECHO_PROJECTION.get()) {
                assertTrue(drawn.isEmpty(), "the projection is never drawn");
            } else {
                // Tide water shade draws translucent, and the other types draw cutout with no
                // culling from textures/entity/ plus their registry path.
                VertexConsumer model = drawn.get((type.get() == ModEntities.TIDE_WATER_SHADE.get() ? "entity_translucent" : "entity_cutout_no_cull")
                        + " textures/entity/" + path + ".png");
                assertEquals(1, model.models().size(), path);
            }
        }
        VertexConsumer glow = draw(run, ModEntities.SILENT_WALKER.get().create(run.level)).get("eyes textures/entity/silent_walker_glowing.png");
        // 0x00F000F0 packs block and sky light at 15 each, so the eyes pass ignores world light.
        assertEquals(0x00F000F0, glow.models().getFirst().packedLight(), "the glow pass is full-bright");
        // A single buffer means only the base model was drawn.
        assertEquals(1, draw(run, ModEntities.STORM_WEAVER.get().create(run.level)).size(), "no renderer of its own: the model alone");

        // The game's own model is passed in, so the result shows whether the item swapped it.
        HumanoidModel<?> original = ThemedEchoArmorModel.create(ThemedEchoArmorModel.Style.EXPLORER, EquipmentSlot.HEAD);
        ItemStack helmet = new ItemStack(ModItems.LISTENER_HELMET.get());
        assertInstanceOf(ThemedEchoArmorModel.class, IClientItemExtensions.of(helmet.getItem())
                .getHumanoidArmorModel(run.player, helmet, EquipmentSlot.HEAD, original));
        // An item whose set has no style must return the very same model object.
        assertSame(original, IClientItemExtensions.of(ModItems.ABYSS_WALKER_HELMET.get())
                .getHumanoidArmorModel(run.player, helmet, EquipmentSlot.HEAD, original), "a set without a style keeps the game's model");
    }

    @Test
    void theProphetsEnergySwirlFollowsItsSyncedAttackWithinSight() {
        ClientRun run = new ClientRun("Challenger");
        VoidProphet prophet = ModEntities.VOID_PROPHET.get().create(run.level);
        prophet.setPos(4.0D, 64.0D, 4.0D);
        run.level.addFreshEntity(prophet);
        prophet.setTarget(run.player);
        run.client.render(0.0F);
        // Before any attack, the prophet is drawn without its swirl layer.
        assertFalse(draw(run, prophet).containsKey("energy_swirl textures/entity/void_prophet_glowing.png"), "no attack, no swirl");

        // Waits up to 200 ticks for the prophet to start an attack, then ticks three more before
        // rendering.
        for (int tick = 0; tick < 200 && prophet.visualAttackMode() == 0; tick++) {
            run.boot.tick(1);
        }
        run.boot.tick(3);
        run.client.render(0.0F);
        List<VertexConsumer> swirls = draw(run, prophet).entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("energy_swirl")).map(Map.Entry::getValue).toList();
        assertFalse(swirls.isEmpty(), "mode " + prophet.visualAttackMode());
        int tint = swirls.getFirst().models().getFirst().color();
        // In ARGB the low byte is blue and the next is green. For example, 0xFF8040C0 has blue 192
        // over green 64, which passes.
        assertTrue((tint & 0xFF) > (tint >> 8 & 0xFF), "a violet tint, not white");

        run.client.gameRenderer.getMainCamera().setPosition(prophet.position().add(70.0D, 0.0D, 0.0D));
        // With the camera 70 blocks off, only two buffers remain and the swirl is not among them.
        assertEquals(2, draw(run, prophet).size(), "64 blocks away the swirl has faded out");
    }

    @Test
    void theWorldEchoRisesAndSwirlsWhileItAttacks() {
        ClientRun run = new ClientRun("Witness");
        WorldEcho echo = ModEntities.WORLD_ECHO.get().create(run.level);
        echo.setPos(6.0D, 64.0D, 6.0D);
        run.level.addFreshEntity(echo);
        echo.setTarget(run.player);
        // 1000 health keeps the player alive through up to 400 ticks of attacks.
        run.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        run.player.setHealth(1000.0F);
        // m31 is the y translation of the model's pose, recorded before any attack as the resting
        // height.
        float restY = draw(run, echo).get("entity_cutout_no_cull textures/entity/world_echo.png").models().getFirst().pose().m31();
        for (int tick = 0; tick < 400 && echo.getSyncedAttackMode() == WorldEcho.AttackMode.NONE; tick++) {
            run.boot.tick(1);
        }
        run.boot.tick(3);
        Map<String, VertexConsumer> drawn = draw(run, echo);
        assertTrue(drawn.get("entity_cutout_no_cull textures/entity/world_echo.png").models().getFirst().pose().m31() > restY,
                "it hovers higher during " + echo.getSyncedAttackMode());
        assertTrue(drawn.containsKey("energy_swirl textures/entity/world_echo_attack.png"), drawn.keySet().toString());
    }

    /** The kinetic models the block entity's renderer draws, in order. */
    private static List<String> models(ClientRun run, BlockEntity blockEntity, float partialTick) {
        MultiBufferSource buffers = new MultiBufferSource();
        run.client.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, new PoseStack(), buffers);
        // The greedy pattern drops everything through the last "_kinetic_", so a path ending in
        // "_kinetic_writing" lists as "writing".
        return buffers.buffers().values().stream().flatMap(buffer -> buffer.models().stream())
                .map(model -> ((BakedModel) model.model()).location().id().getPath().replaceAll(".*_kinetic_", "")).toList();
    }

    @Test
    void theTableAndTheAltarDrawTheirModelsByStateWithinViewDistance() {
        ClientRun run = new ClientRun("Archivist");
        run.client.render(0.0F);
        BlockPos tablePos = new BlockPos(3, 64, 3);
        run.level.setBlockAndUpdate(tablePos, ModBlocks.ENDING_RECORD_TABLE.get().defaultBlockState());
        EndingRecordTableBlockEntity table = (EndingRecordTableBlockEntity) run.level.getBlockEntity(tablePos);
        // An idle table draws nothing.
        assertEquals(List.of(), models(run, table, 0.0F));
        table.beginRecording(run.level);
        run.boot.tick(10);
        assertEquals(List.of("writing"), models(run, table, 0.0F));
        // At 150 ticks in, the table draws the sealing and archived models together; at 230 it
        // draws none.
        run.boot.tick(140);
        assertEquals(List.of("sealing", "archived"), models(run, table, 0.0F));
        run.boot.tick(80);
        assertEquals(List.of(), models(run, table, 0.0F), "the record is done");

        BlockPos altarPos = new BlockPos(-3, 64, 3);
        run.level.setBlockAndUpdate(altarPos, ModBlocks.WORLD_RESONANCE_ALTAR.get().defaultBlockState());
        WorldResonanceAltarBlockEntity altar = (WorldResonanceAltarBlockEntity) run.level.getBlockEntity(altarPos);
        // Two resonances 20 ticks apart show the first two models.
        altar.resonateNext(run.level);
        run.boot.tick(20);
        altar.resonateNext(run.level);
        assertEquals(List.of("wind", "tide"), models(run, altar, 0.0F));
        for (int resonance = 0; resonance < 3; resonance++) {
            run.boot.tick(20);
            altar.resonateNext(run.level);
        }
        // After five resonances it draws five ability models plus the core.
        assertEquals(List.of("wind", "tide", "true_sight", "gravity", "void", "core"), models(run, altar, 0.0F));
        // About 97 blocks from the altar, beyond its 96-block view distance.
        run.client.gameRenderer.getMainCamera().setPosition(new Vec3(-3.0D, 64.0D, 100.0D));
        assertEquals(List.of(), models(run, altar, 0.0F), "beyond its 96 blocks");
    }

    @Test
    void theHudRingsShowRegeneratingEnergyThenTheGravityCooldown() {
        ClientRun run = new ClientRun("Ringed");
        // With full energy and no cooldown, no ring fills are drawn.
        assertTrue(run.client.render(0.0F).fills().isEmpty(), "full energy and no cooldown draw nothing");

        ArtifactManager.spendEnergy(run.player, 30);
        // One tick lets the spent energy reach ClientArtifactCache, which the ring reads.
        run.boot.tick(1);
        GuiGraphics frame = run.client.render(0.0F);
        // The energy ring has 40 segments over 100 energy, rounded up; for example, 70 energy
        // lights ceil(28.0) = 28 segments.
        int lit = (int) Math.ceil(ClientArtifactCache.getEnergy() * 40 / 100.0D);
        assertEquals(lit, frame.fills().stream().filter(fill -> fill.color() == 0xFF58DDF2).count());
        assertEquals(List.of(ModItems.ECHO_SHARD.get()), frame.items().stream().map(draw -> draw.stack().getItem()).toList());

        EchoAbilityManager.unlockAbility(run.player, EchoAbilityType.GRAVITY_ECHO);
        // Attuning gravity starts a cooldown, which adds a second ring with its own icon.
        run.press(ClientGameEvents.GRAVITY_ATTUNE);
        List<GuiGraphics.ItemDraw> icons = run.client.render(0.0F).items();
        assertSame(ModItems.GRAVITY_CORE_FRAGMENT.get(), icons.get(1).stack().getItem());
        // Each further ring is drawn 34 pixels above the one before it.
        assertEquals(icons.get(0).y() - 34, icons.get(1).y(), "the next ring stacks above");

        run.client.options.hideGui = true;
        // With the GUI hidden no rings are drawn, and the option is restored afterwards.
        assertTrue(run.client.render(0.0F).fills().isEmpty());
        run.client.options.hideGui = false;
    }

    @Test
    void theWingsShowWhenWornAndOpenWhileFlying() {
        ClientRun run = new ClientRun("Winged");
        assertTrue(draw(run, run.client.player).isEmpty(), "nothing worn, nothing drawn");
        run.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.WORLD_ECHO_WINGS.get()));
        run.boot.tick(1);
        Map<String, VertexConsumer> folded = draw(run, run.client.player);
        // The folded wings' emissive layer is drawn at full brightness.
        assertEquals(0x00F000F0, folded.get("eyes textures/entity/world_echo_wings_folded_emissive.png").vertices().getFirst().light);

        run.player.setOnGround(false);
        run.boot.tick(1);
        // The player is made airborne and presses jump, then a draw follows each of ten ticks so
        // the last one shows the wings as they are then.
        run.press(run.client.options.keyJump);
        Map<String, VertexConsumer> spread = Map.of();
        for (int tick = 0; tick < 10; tick++) {
            run.boot.tick(1);
            spread = draw(run, run.client.player);
        }
        assertTrue(spread.containsKey("armor_cutout_no_cull textures/entity/world_echo_wings_spread.png"), spread.keySet().toString());
        // Open wings must reach more than one and a half times as far across as folded ones.
        assertTrue(span(spread) > span(folded) * 1.5F, "the wings open wide");
    }

    /** How far the wing pair reaches across. */
    private static float span(Map<String, VertexConsumer> drawn) {
        // Takes the largest absolute x among the first buffer's vertices, or 0 when it has none.
        return (float) drawn.values().iterator().next().vertices().stream().mapToDouble(vertex -> Math.abs(vertex.x)).max().orElse(0.0D);
    }
}
