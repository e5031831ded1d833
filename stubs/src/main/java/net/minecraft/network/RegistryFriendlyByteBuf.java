package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.HolderLookup;

/**
 * Stand-in for Minecraft's RegistryFriendlyByteBuf, not the class: a FriendlyByteBuf that also
 * carries the registries its codecs may look entries up in. (The host passes a RegistryAccess;
 * here any HolderLookup.Provider will do.)
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final HolderLookup.Provider registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, HolderLookup.Provider registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public HolderLookup.Provider registryAccess() {
        return this.registryAccess;
    }
}
