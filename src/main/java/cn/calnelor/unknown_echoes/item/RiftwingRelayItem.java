/*
 * An item active skill launches the player along their look direction at the cost of artifact
 * energy. The boost is stronger, slow falling lasts longer and the cooldown is shorter when the
 * chest slot holds the world echo wings. activateItemSkill runs its checks, spends energy, sets
 * velocity through momentumSafeBoost, applies the effect and cooldown, then emits particles and
 * sound. It returns true only when the launch happened.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;

public class RiftwingRelayItem extends Item implements ItemActiveSkill {
	public static final int ENERGY_COST = 6;
	public static final int COOLDOWN_TICKS = 30;
	public static final int WING_RESONANCE_COOLDOWN_TICKS = 20;

	public RiftwingRelayItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public boolean activateItemSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
		// Riding players are refused with an action-bar message before any energy is spent.
		if (player.isPassenger()) {
			player.displayClientMessage(Component.translatable("message.unknown_echoes.riftwing_relay.passenger"), true);
			return false;
		}
		if (player.getCooldowns().isOnCooldown(this)) {
			return false;
		}
		// Energy is taken only after the passenger and cooldown checks pass, so a refused
		// activation costs nothing.
		if (!ArtifactManager.spendEnergy(player, ENERGY_COST)) {
			return false;
		}

		boolean synergized = player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.WORLD_ECHO_WINGS.get());
		Vec3 from = player.position();
		Vec3 look = player.getLookAngle().normalize();
		double horizontalBoost = synergized ? 2.05D : 1.65D;
		double verticalBoost = synergized ? 1.45D : 1.25D;
		double verticalFloor = synergized ? 0.48D : 0.35D;
		player.setDeltaMovement(momentumSafeBoost(player.getDeltaMovement(), look, horizontalBoost, verticalBoost, verticalFloor));
		// Flags the velocity change so the server sends it to the client; without it the client
		// would not see the launch.
		player.hurtMarked = true;
		// Clears accumulated fall so a launch in mid-fall does not carry the earlier fall's
		// damage.
		player.fallDistance = 0.0F;
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, synergized ? 180 : 120, 0, true, false, true));
		// The cooldown is 20 ticks with the wings and 30 without; slow falling above is 180 or 120
		// ticks.
		player.getCooldowns().addCooldown(this, synergized ? WING_RESONANCE_COOLDOWN_TICKS : COOLDOWN_TICKS);
		// The arguments after the position are particle count, spread on each axis and speed.
		level.sendParticles(
			ParticleTypes.REVERSE_PORTAL,
			from.x,
			from.y + 0.8D,
			from.z,
			42,
			0.35D,
			0.45D,
			0.35D,
			0.16D
		);
		level.sendParticles(
			ParticleTypes.END_ROD,
			from.x,
			from.y + 0.8D,
			from.z,
			18,
			0.22D,
			0.28D,
			0.22D,
			0.08D
		);
		if (synergized) {
				level.sendParticles(
					ParticleTypes.ELECTRIC_SPARK,
					from.x,
					from.y + 0.8D,
					from.z,
					28,
					0.42D,
					0.50D,
					0.42D,
					0.20D
			);
		}
		// A null player makes the sound play for everyone nearby, including the user.
		level.playSound(null, player.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.85F, 1.25F);
		player.swing(hand, true);
		return true;
	}

	/**
	 * Builds the new velocity without ever slowing the player. Horizontal speed becomes the larger
	 * of the current speed and the boost times the look direction's horizontal share, pointed
	 * along the look direction. Vertical speed is the larger of the current value and the lift.
	 * For example, without wings, looking level east at current (0.3, 0, 0): desired horizontal is
	 * 1.65 and lift is max(0.35, 0.25) = 0.35, giving (1.65, 0.35, 0).
	 */
	private static Vec3 momentumSafeBoost(Vec3 current, Vec3 look, double horizontalBoost, double verticalBoost, double minimumLift) {
		double lookHorizontal = Math.hypot(look.x, look.z);
		double currentHorizontal = Math.hypot(current.x, current.z);
		double desiredHorizontal = horizontalBoost * lookHorizontal;
		double nextX = current.x;
		double nextZ = current.z;
		// Looking almost straight up or down leaves no horizontal direction to divide by, so
		// horizontal velocity is kept as it is.
		if (lookHorizontal > 1.0E-6D) {
			double nextHorizontal = Math.max(currentHorizontal, desiredHorizontal);
			nextX = look.x / lookHorizontal * nextHorizontal;
			nextZ = look.z / lookHorizontal * nextHorizontal;
		}
		// Looking straight up without wings gives 1.0 * 1.25 + 0.25 = 1.5. Looking straight down
		// gives -1.0, which is raised to the floor of 0.35, or 0.48 with wings.
		double desiredY = Math.max(minimumLift, look.y * verticalBoost + 0.25D);
		return new Vec3(nextX, Math.max(current.y, desiredY), nextZ);
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		return true;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		tooltipComponents.add(Component.translatable("tooltip.unknown_echoes.riftwing_relay.skill", Component.keybind("key.unknown_echoes.item_active_skill")).withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(Component.translatable("tooltip.unknown_echoes.riftwing_relay.synergy").withStyle(ChatFormatting.DARK_AQUA));
	}
}
