/*
 * Food item whose six kinds share one class, with the kind choosing the use time, the animation,
 * the effects applied after eating and any container given back. Eating is refused both when it
 * starts (use) and when it finishes (finishUsingItem) unless canBenefit holds. That is, the player
 * is below full hunger, or at least one of the kind's effects, removals or fall resets would
 * change something. Effects run only on the server, after the superclass has done the normal
 * eating, and the bowl or bottle is handled last.
 */
package cn.calnelor.unknown_echoes.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class DeepEchoFoodItem extends Item {
    /**
     * The switch expressions below are exhaustive over Kind, so a new constant must be added to
     * each of them.
     */
    private final Kind kind;
    private final String tooltipKey;

    public DeepEchoFoodItem(Kind kind, String tooltipKey, Properties properties) {
        super(properties);
        this.kind = kind;
        this.tooltipKey = tooltipKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Failing here keeps the eating animation from starting when the food would have no
        // effect.
        if (!canBenefit(player)) {
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        return super.use(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Values are in ticks at 20 per second, so the stew's 32 ticks take 1.6 seconds.
        return switch (kind) {
            case FOLDED_SPORE_CRISP, GRAVITY_BELL_JELLY -> 20;
            case HUSH_THORN_CANDY -> 16;
            case VOIDCAP_STEW -> 32;
            case ARCHIVE_SPORE_ROLL -> 28;
            case WEIGHTLESS_BLOOM_TEA -> 24;
        };
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return kind == Kind.WEIGHTLESS_BLOOM_TEA ? UseAnim.DRINK : UseAnim.EAT;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The check is repeated at the end because hunger or effects can change while eating.
        // Returning the stack untouched skips the superclass, so nothing is eaten.
        if (entity instanceof Player player && !canBenefit(player)) {
            return stack;
        }

        // The superclass performs the normal eating and returns what is left of the stack, which
        // may be empty.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // The client stops after the normal eating, so effects and the container are handled only
        // on the server.
        if (level.isClientSide) {
            return result;
        }

        switch (kind) {
            // Durations are 20 times seconds and amplifier 1 is level II, so this gives 1200 ticks
            // of Haste II. The flags are ambient, no particles, icon shown.
            case ARCHIVE_SPORE_ROLL -> entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 20 * 60, 1, true, false, true));
            case FOLDED_SPORE_CRISP -> entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 45, 1, true, false, true));
            case WEIGHTLESS_BLOOM_TEA -> {
                entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20 * 120, 0, true, false, true));
                entity.addEffect(new MobEffectInstance(MobEffects.JUMP, 20 * 45, 1, true, false, true));
                // Clearing the accumulated fall distance cancels the damage of a fall already in
                // progress.
                entity.fallDistance = 0.0F;
            }
            case GRAVITY_BELL_JELLY -> {
                entity.fallDistance = 0.0F;
                // Absorption goes through FoodEffectSupport so an existing stronger or drained
                // absorption is handled consistently with canBenefit.
                FoodEffectSupport.applyAbsorption(entity, 20 * 45, 1, 8.0F);
            }
            case HUSH_THORN_CANDY -> {
                entity.removeEffect(MobEffects.GLOWING);
                entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20 * 30, 0, true, false, true));
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 30, 1, true, false, true));
            }
            case VOIDCAP_STEW -> {
                entity.removeEffect(MobEffects.DARKNESS);
                entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 20 * 180, 0, true, false, true));
                entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 20, 0, true, false, true));
            }
        }

        return addContainerRemainder(result, entity);
    }

    private boolean canBenefit(Player player) {
        // 20 is the maximum food level, so a player who is not full can always eat.
        if (player.getFoodData().getFoodLevel() < 20) {
            return true;
        }

        // When full, eating is allowed only if something would change. The durations and
        // amplifiers here must match those in finishUsingItem, or food could be refused or wasted.
        return switch (kind) {
            case FOLDED_SPORE_CRISP -> needsEffectRefresh(player, MobEffects.MOVEMENT_SPEED, 20 * 45, 1);
            case ARCHIVE_SPORE_ROLL -> needsEffectRefresh(player, MobEffects.DIG_SPEED, 20 * 60, 1);
            // A nonzero fall distance counts as a benefit because the tea resets it.
            case WEIGHTLESS_BLOOM_TEA -> player.fallDistance > 0.0F
                    || needsEffectRefresh(player, MobEffects.SLOW_FALLING, 20 * 120, 0)
                    || needsEffectRefresh(player, MobEffects.JUMP, 20 * 45, 1);
            case GRAVITY_BELL_JELLY -> player.fallDistance > 0.0F
                    || FoodEffectSupport.needsAbsorptionRefresh(player, 20 * 45, 1, 8.0F);
            // An active glowing effect counts as a benefit because the candy removes it. The
            // stew's darkness check works the same way.
            case HUSH_THORN_CANDY -> player.hasEffect(MobEffects.GLOWING)
                    || needsEffectRefresh(player, MobEffects.INVISIBILITY, 20 * 30, 0)
                    || needsEffectRefresh(player, MobEffects.MOVEMENT_SPEED, 20 * 30, 1);
            case VOIDCAP_STEW -> player.hasEffect(MobEffects.DARKNESS)
                    || needsEffectRefresh(player, MobEffects.NIGHT_VISION, 20 * 180, 0)
                    || needsEffectRefresh(player, MobEffects.DAMAGE_RESISTANCE, 20 * 20, 0);
        };
    }

    private static boolean needsEffectRefresh(LivingEntity entity, Holder<MobEffect> effectHolder, int desiredDuration, int desiredAmplifier) {
        return FoodEffectSupport.needsEffectRefresh(entity, effectHolder, desiredDuration, desiredAmplifier);
    }

    private ItemStack addContainerRemainder(ItemStack result, LivingEntity entity) {
        // Only the tea and the stew leave a container. The other kinds yield null and return
        // early.
        Item container = switch (kind) {
            case WEIGHTLESS_BLOOM_TEA -> Items.GLASS_BOTTLE;
            case VOIDCAP_STEW -> Items.BOWL;
            case ARCHIVE_SPORE_ROLL, FOLDED_SPORE_CRISP, GRAVITY_BELL_JELLY, HUSH_THORN_CANDY -> null;
        };
        // Non-players and creative-mode players (instabuild) get no container.
        if (container == null || !(entity instanceof Player player) || player.getAbilities().instabuild) {
            return result;
        }

        ItemStack remainder = new ItemStack(container);
        // When the last item was eaten, the container becomes the returned stack and so takes its
        // place in the hand.
        if (result.isEmpty()) {
            return remainder;
        }
        // Otherwise the container goes into the inventory, or is dropped at the player if it does
        // not fit.
        if (!player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // tooltipKey fills the middle of the key, so "tea" reads
        // "tooltip.unknown_echoes.food.tea.effect".
        tooltip.add(Component.translatable("tooltip.unknown_echoes.food." + tooltipKey + ".effect")
                .withStyle(ChatFormatting.AQUA));
    }

    public enum Kind {
        ARCHIVE_SPORE_ROLL,
        WEIGHTLESS_BLOOM_TEA,
        VOIDCAP_STEW,
        FOLDED_SPORE_CRISP,
        GRAVITY_BELL_JELLY,
        HUSH_THORN_CANDY
    }
}
