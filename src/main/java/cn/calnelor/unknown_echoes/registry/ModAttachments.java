package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityData;
import cn.calnelor.unknown_echoes.artifact.ArtifactData;
import cn.calnelor.unknown_echoes.journal.JournalData;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds the data the mod attaches to players. Each is saved with the player and copied to the
 * player who respawns.
 */
public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, UnknownEchoes.MODID);

    /** The progress record: abilities, mechanisms, beacons, dimensions, bosses. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<EchoAbilityData>> ECHO_ABILITIES =
            ATTACHMENT_TYPES.register("echo_abilities", () -> AttachmentType.serializable(EchoAbilityData::new).copyOnDeath().build());
    /** Echo energy and the artifact records. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ArtifactData>> ARTIFACTS =
            ATTACHMENT_TYPES.register("artifacts", () -> AttachmentType.serializable(ArtifactData::new).copyOnDeath().build());
    /** The journal: clues and research. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<JournalData>> JOURNAL =
            ATTACHMENT_TYPES.register("journal", () -> AttachmentType.serializable(JournalData::new).copyOnDeath().build());

    private ModAttachments() {
    }
}
