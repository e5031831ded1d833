/*
 * Pickaxe with a server-side active skill that applies timed effects chosen by Kind: Haste II for
 * the archive chisel, and Slow Falling plus Speed II for the orrery calibrator. activate checks,
 * in order, a per-item cooldown, whether any effect would be refreshed, and then spends 6 energy
 * through ArtifactManager. The cooldown is stored as an absolute overworld game-time deadline in
 * the player's persistent data. Only after all three checks pass is the new deadline written and
 * the effects, particles and sound applied. The tooltip names both the active skill key and the
 * tool skill key.
 */
package cn.calnelor.unknown_echoes.item.tool;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.item.FoodEffectSupport;
import cn.calnelor.unknown_echoes.item.ItemActiveSkill;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

public final class LandmarkPickaxeItem extends PickaxeItem implements ItemActiveSkill {
    private static final int ENERGY_COST = 6;
    /**
     * 360 ticks, which is 18 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 360;
    private final Kind kind;
    /**
     * Also forms the cooldown key ue_<tooltipKey>_active_until, so items built with the same
     * tooltipKey share one cooldown.
     */
    private final String tooltipKey;

    public LandmarkPickaxeItem(Kind kind, String tooltipKey, Tier tier, Item.Properties properties) {
        super(tier, properties);
        this.kind = kind;
        this.tooltipKey = tooltipKey;
    }

    @Override
    public boolean activateItemSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        return activate(level, player);
    }

    private boolean activate(ServerLevel level, ServerPlayer player) {
        String cooldownKey = "ue_" + tooltipKey + "_active_until";
        // Overworld time gives one clock across dimensions, so a deadline set in one dimension
        // still applies after moving to another.
        long now = player.server.overworld().getGameTime();
        long readyAt = player.getPersistentData().getLong(cooldownKey);
        // A stored deadline further ahead than one full cooldown is pulled back to now + 360 and
        // saved, so no stale value can lock the skill for longer than a single cooldown.
        long maximumReadyAt = safeDeadline(now, COOLDOWN_TICKS);
        if (readyAt > maximumReadyAt) {
            readyAt = maximumReadyAt;
            player.getPersistentData().putLong(cooldownKey, readyAt);
        }
        if (readyAt > now) {
            // Remaining ticks round up to whole seconds, with a minimum of 1. For example, 21
            // ticks gives (21 + 19) / 20 = 2, and 1 tick gives 1.
            long seconds = Math.max(1L, (readyAt - now + 19L) / 20L);
            player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.landmark_gear.cooldown", seconds), true);
            return false;
        }
        if (!canBenefit(player)) {
            return false;
        }
        // Energy is spent only after the cooldown and benefit checks pass, and the cooldown starts
        // only if the spend succeeds.
        if (!ArtifactManager.spendEnergy(player, ENERGY_COST)) {
            return false;
        }
        player.getPersistentData().putLong(cooldownKey, safeDeadline(now, COOLDOWN_TICKS));
        if (kind == Kind.ARCHIVE_CHISEL) {
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 500, 1, true, false, true));
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 0.8D, player.getZ(),
                    54, 0.6D, 0.8D, 0.6D, 0.12D);
            level.playSound(null, player.blockPosition(), SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS,
                    0.9F, 1.25F);
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 500, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 320, 1, true, false, true));
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.8D, player.getZ(),
                    64, 0.8D, 1.0D, 0.8D, 0.10D);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS,
                    0.9F, 1.35F);
        }
        return true;
    }

    /**
     * The switch covers every Kind and checks the same durations and amplifiers that activate
     * applies.
     */
    private boolean canBenefit(Player player) {
        return switch (kind) {
            case ARCHIVE_CHISEL -> needsEffectRefresh(player, MobEffects.DIG_SPEED, 500, 1);
            case ORRERY_CALIBRATOR -> needsEffectRefresh(player, MobEffects.SLOW_FALLING, 500, 0)
                    || needsEffectRefresh(player, MobEffects.MOVEMENT_SPEED, 320, 1);
        };
    }

    private static boolean needsEffectRefresh(
            Player player,
            Holder<MobEffect> effect,
            int durationTicks,
            int amplifier
    ) {
        return FoodEffectSupport.needsEffectRefresh(player, effect, durationTicks, amplifier);
    }

    /**
     * Negative durations count as 0 and the sum saturates rather than wrapping negative. For
     * example, now = Long.MAX_VALUE - 100 with a duration of 360 gives Long.MAX_VALUE.
     */
    private static long safeDeadline(long now, long duration) {
        long boundedDuration = Math.max(0L, duration);
        return now > Long.MAX_VALUE - boundedDuration ? Long.MAX_VALUE : now + boundedDuration;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.add(Component.translatable(
                        "tooltip.unknown_echoes.tool." + tooltipKey + ".active",
                        Component.keybind("key.unknown_echoes.item_active_skill"))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(
                        "tooltip.unknown_echoes.tool." + tooltipKey + ".detail",
                        Component.keybind("key.unknown_echoes.echo_tool_skill"))
                .withStyle(ChatFormatting.GRAY));
    }

    public enum Kind {
        ARCHIVE_CHISEL,
        ORRERY_CALIBRATOR
    }
}
