package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's item stack components.
 */
public final class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, UnknownEchoes.MODID);

    /**
     * The id of the artifact a credential item stands for (an ArtifactType id). It is saved with
     * the stack and sent to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARTIFACT_ID =
            DATA_COMPONENTS.register("artifact_id", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Whose credential an artifact stack is and which issue of it: the owner's UUID and the issue
     * number, as "uuid#issue". Only the owner's latest issue is valid (ArtifactManager).
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ARTIFACT_CREDENTIAL =
            DATA_COMPONENTS.register("artifact_credential", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    private ModDataComponents() {
    }
}
