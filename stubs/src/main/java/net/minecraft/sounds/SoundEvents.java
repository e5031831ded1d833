/*
 * Builds each sound's event once, when the class loads, from an id in the default namespace; each
 * field holds either the bare event or a Holder wrapping it.
 */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's SoundEvents, not the class: the vanilla sounds the mod plays.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(sound("item.armor.equip_netherite"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(sound("item.armor.equip_generic"));
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = sound("block.respawn_anchor.charge");
    public static final SoundEvent ENDERMAN_TELEPORT = sound("entity.enderman.teleport");
    public static final SoundEvent PHANTOM_FLAP = sound("entity.phantom.flap");
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = Holder.direct(sound("block.respawn_anchor.deplete"));
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(sound("entity.generic.explode"));
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = sound("block.amethyst_block.resonate");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = sound("block.sculk_shrieker.shriek");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = sound("entity.firework_rocket.launch");
    public static final SoundEvent GRINDSTONE_USE = sound("block.grindstone.use");
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = sound("block.beacon.power_select");
    public static final SoundEvent BLAZE_SHOOT = sound("entity.blaze.shoot");
    public static final SoundEvent FIRECHARGE_USE = sound("item.firecharge.use");
    public static final SoundEvent ANVIL_LAND = sound("block.anvil.land");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = sound("entity.player.attack.sweep");
    public static final SoundEvent SHIELD_BLOCK = sound("item.shield.block");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = sound("block.enchantment_table.use");
    public static final SoundEvent WARDEN_HEARTBEAT = sound("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = sound("entity.warden.sonic_boom");
    public static final SoundEvent EVOKER_CAST_SPELL = sound("entity.evoker.cast_spell");
    public static final SoundEvent BOOK_PAGE_TURN = sound("item.book.page_turn");
    public static final SoundEvent ARROW_SHOOT = sound("entity.arrow.shoot");
    public static final SoundEvent CROSSBOW_SHOOT = sound("item.crossbow.shoot");
    public static final SoundEvent WITHER_SHOOT = sound("entity.wither.shoot");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = sound("entity.lightning_bolt.thunder");
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(sound("item.trident.throw"));
    public static final SoundEvent BELL_BLOCK = sound("block.bell.use");
    public static final SoundEvent SCULK_CLICKING = sound("block.sculk_sensor.clicking");
    public static final SoundEvent SPYGLASS_USE = sound("item.spyglass.use");
    public static final SoundEvent RESPAWN_ANCHOR_AMBIENT = sound("block.respawn_anchor.ambient");
    public static final SoundEvent WOOD_PLACE = sound("block.wood.place");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(sound("block.note_block.bell"));
    public static final SoundEvent FIRE_EXTINGUISH = sound("block.fire.extinguish");
    public static final Holder<SoundEvent> BREEZE_WIND_CHARGE_BURST = Holder.direct(sound("entity.breeze_wind_charge.burst"));
    public static final SoundEvent ANVIL_USE = sound("block.anvil.use");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = sound("block.respawn_anchor.set_spawn");
    public static final SoundEvent CONDUIT_ACTIVATE = sound("block.conduit.activate");
    public static final SoundEvent END_PORTAL_SPAWN = sound("block.end_portal.spawn");
    public static final SoundEvent PORTAL_TRAVEL = sound("block.portal.travel");
    public static final SoundEvent PORTAL_AMBIENT = sound("block.portal.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = sound("block.beacon.deactivate");
    public static final SoundEvent WARDEN_SONIC_CHARGE = sound("entity.warden.sonic_charge");
    public static final SoundEvent WARDEN_EMERGE = sound("entity.warden.emerge");
    public static final SoundEvent WITHER_SPAWN = sound("entity.wither.spawn");
    public static final SoundEvent WITHER_DEATH = sound("entity.wither.death");
    public static final SoundEvent ENDER_DRAGON_FLAP = sound("entity.ender_dragon.flap");
    public static final SoundEvent ENDER_DRAGON_GROWL = sound("entity.ender_dragon.growl");
    public static final SoundEvent END_PORTAL_FRAME_FILL = sound("block.end_portal_frame.fill");
    public static final SoundEvent SHULKER_SHOOT = sound("entity.shulker.shoot");
    public static final Holder<SoundEvent> TRIDENT_RIPTIDE_3 = Holder.direct(sound("item.trident.riptide_3"));
    public static final Holder<SoundEvent> TRIDENT_THUNDER = Holder.direct(sound("item.trident.thunder"));
    public static final SoundEvent VAULT_CLOSE_SHUTTER = sound("block.vault.close_shutter");
    public static final SoundEvent PLAYER_ATTACK_STRONG = sound("entity.player.attack.strong");
    public static final SoundEvent WITHER_BREAK_BLOCK = sound("entity.wither.break_block");
    public static final SoundEvent IRON_GOLEM_ATTACK = sound("entity.iron_golem.attack");

    private SoundEvents() {
    }

    /**
     * Only builds the event. Minecraft registers each sound in the sound event registry, while
     * this stub registers none, so its Holder fields are direct holders rather than registry
     * references.
     */
    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
