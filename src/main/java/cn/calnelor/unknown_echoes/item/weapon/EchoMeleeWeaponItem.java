package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.common.Tags;

/**
 * The echo melee weapons: a sword of a tier, held in the main hand for its attack damage (its
 * own plus the tier's bonus) and attack speed. tooltipKey names the weapon's tooltip lines and
 * skill cooldowns. On a player's melee hit MeleeHitEvents asks the weapon for extra damage
 * (getDamageEventBonus, and EXPOSE_BONUS when wouldExposeTarget) and afterwards runs its on-hit
 * effect (applyPostDamageEffect); hits dealt by skills, inside WeaponEffectGuard, are left out.
 */
public class EchoMeleeWeaponItem extends SwordItem {
    /** The extra damage of a hit on a Deep Echoes creature that is not a boss. */
    public static final float DEEP_HOSTILE_BONUS = 3.0F;
    /** The extra damage of a hit that leaves its target exposed. */
    public static final float EXPOSE_BONUS = 3.0F;
    /** The tier of the weapons that name none. */
    private static final Tier DEFAULT_TIER = Tiers.IRON;

    protected final String tooltipKey;

    public EchoMeleeWeaponItem(Tier tier, double attackDamage, double attackSpeed, String tooltipKey, Properties properties) {
        super(tier, properties.attributes(DiggerItem.createAttributes(tier, (float) attackDamage, (float) attackSpeed)));
        this.tooltipKey = tooltipKey;
    }

    public EchoMeleeWeaponItem(double attackDamage, double attackSpeed, String tooltipKey, Properties properties) {
        this(DEFAULT_TIER, attackDamage, attackSpeed, tooltipKey, properties);
    }

    /** A boss of the mod (echo_bosses) or any boss (c:bosses); weapons keep crowd control off them. */
    public static boolean isBoss(LivingEntity entity) {
        return entity.getType().is(ModEntityTags.ECHO_BOSSES) || entity.getType().is(Tags.EntityTypes.BOSSES);
    }

    /** Extra damage of a melee hit with this weapon: DEEP_HOSTILE_BONUS on a Deep Echoes creature that is not a boss. */
    public float getDamageEventBonus(ServerLevel level, ServerPlayer player, LivingEntity target) {
        return !isBoss(target) && target.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES) ? DEEP_HOSTILE_BONUS : 0.0F;
    }

    /** Whether this melee hit leaves its target exposed; a plain weapon's never does. */
    public boolean wouldExposeTarget(ServerLevel level, ServerPlayer player, LivingEntity target) {
        return false;
    }

    /** The weapon's effect after a melee hit landed; a plain weapon has none. */
    public void applyPostDamageEffect(ServerLevel level, ServerPlayer player, LivingEntity target) {
    }
}
