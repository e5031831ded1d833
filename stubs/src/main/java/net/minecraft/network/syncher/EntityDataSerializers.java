package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataSerializers, not the class: the serializers of the synced
 * value types the mod uses.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
