package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/**
 * Stand-in for Minecraft's DamageTypes, not the class: the vanilla damage types the stand-in's
 * hits use, in their registry with the vanilla tags bound (fall is_fall; generic_kill, what
 * /kill deals, bypasses_invulnerability).
 */
public final class DamageTypes {
    public static final Registry<DamageType> REGISTRY = new Registry<>(Registries.DAMAGE_TYPE);

    public static final Holder.Reference<DamageType> GENERIC = register("generic");
    public static final Holder.Reference<DamageType> FALL = register("fall");
    public static final Holder.Reference<DamageType> MOB_ATTACK = register("mob");
    public static final Holder.Reference<DamageType> PLAYER_ATTACK = register("player");
    public static final Holder.Reference<DamageType> ARROW = register("arrow");
    public static final Holder.Reference<DamageType> GENERIC_KILL = register("generic_kill");
    public static final Holder.Reference<DamageType> ON_FIRE = register("on_fire");

    static {
        FALL.bindTag(DamageTypeTags.IS_FALL);
        GENERIC_KILL.bindTag(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    private DamageTypes() {
    }

    private static Holder.Reference<DamageType> register(String name) {
        return Registry.registerForHolder(REGISTRY, ResourceLocation.withDefaultNamespace(name), new DamageType(name));
    }
}
