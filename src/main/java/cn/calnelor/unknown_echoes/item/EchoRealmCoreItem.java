/*
 * Reusable item whose active skill runs on the server. Below maximum energy it refills
 * ENERGY_RESTORE energy. At maximum it instead heals and grants absorption (the overflow), but
 * only when that would help. Either success starts a 40-second cooldown and plays particles, a
 * sound and a hand swing. A running cooldown or a useless overflow returns false without starting
 * a cooldown. Nothing in this class changes the stack.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class EchoRealmCoreItem extends Item implements ItemActiveSkill {
    /**
     * ENERGY_RESTORE goes both to refillEnergy and into the tooltip text.
     */
    public static final int ENERGY_RESTORE = 60;
    /**
     * 20 * 40 = 800 ticks, which is 40 seconds.
     */
    public static final int COOLDOWN_TICKS = 20 * 40;
    public static final float OVERFLOW_HEAL = 8.0F;
    public static final int OVERFLOW_ABSORPTION_TICKS = 20 * 10;
    private static final int OVERFLOW_ABSORPTION_AMPLIFIER = 1;
    /**
     * The absorption target equals the heal amount, 8.0 health.
     */
    private static final float OVERFLOW_ABSORPTION_HEALTH = OVERFLOW_HEAL;

    public EchoRealmCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean activateItemSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(this)) {
            return false;
        }

        // queried before the raw energy data is read below
        ArtifactManager.getEnergy(player);
        // The comparison is in twentieths, the unit getEnergyTwentieths returns. A maximum of 100
        // becomes 2000.
        int maxEnergyTwentieths = ArtifactManager.getMaxEnergy(player) * 20;
        if (ArtifactManager.getData(player).getEnergyTwentieths() >= maxEnergyTwentieths) {
            if (!canBenefitFromOverflow(player)) {
                // The refusal message goes to the action bar (overlay true), and no cooldown is
                // started.
                player.displayClientMessage(Component.translatable("message.unknown_echoes.echo_realm_core.full"), true);
                return false;
            }
            applyOverflow(player);
        } else {
            ArtifactManager.refillEnergy(player, ENERGY_RESTORE);
        }
        // The cooldown is added only after a successful refill or overflow.
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 24, 0.45, 0.7, 0.45, 0.08);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 0.8, player.getZ(), 36, 0.55, 0.55, 0.55, 0.12);
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.9F, 1.15F);
        player.swing(hand, true);
        return true;
    }

    private static boolean canBenefitFromOverflow(ServerPlayer player) {
        // Overflow helps if health is missing or FoodEffectSupport would refresh the absorption
        // with these same values.
        return player.getHealth() < player.getMaxHealth()
                || FoodEffectSupport.needsAbsorptionRefresh(
                        player,
                        OVERFLOW_ABSORPTION_TICKS,
                        OVERFLOW_ABSORPTION_AMPLIFIER,
                        OVERFLOW_ABSORPTION_HEALTH);
    }

    private static void applyOverflow(ServerPlayer player) {
        player.heal(OVERFLOW_HEAL);
        FoodEffectSupport.applyAbsorption(
                player,
                OVERFLOW_ABSORPTION_TICKS,
                OVERFLOW_ABSORPTION_AMPLIFIER,
                OVERFLOW_ABSORPTION_HEALTH);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The item always shows the enchantment glint.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Arguments are the active-skill keybind followed by ENERGY_RESTORE.
        tooltip.add(Component.translatable("tooltip.unknown_echoes.echo_realm_core.skill",
                        Component.keybind("key.unknown_echoes.item_active_skill"),
                        ENERGY_RESTORE)
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
