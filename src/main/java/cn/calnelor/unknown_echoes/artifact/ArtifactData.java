package cn.calnelor.unknown_echoes.artifact;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * One player's echo energy and artifact records. Energy is kept in twentieths of a unit, so that
 * regeneration can add a part of a unit each tick; lastSettled is the overworld game time it was
 * last brought up to date (-1 before the first time). Each artifact has a level (0 until
 * claimed), a tuning word and a binding (what an anchor is bound to), all optional, and the
 * number of credentials issued for it (only the latest one is valid).
 */
public class ArtifactData implements INBTSerializable<CompoundTag> {
    private int energyTwentieths = ArtifactManager.MAX_ENERGY * ArtifactManager.TWENTIETHS;
    private long lastSettled = -1L;
    private final Map<ArtifactType, Integer> levels = new EnumMap<>(ArtifactType.class);
    private final Map<ArtifactType, String> tunings = new EnumMap<>(ArtifactType.class);
    private final Map<ArtifactType, String> bindings = new EnumMap<>(ArtifactType.class);
    private final Map<ArtifactType, Integer> issues = new EnumMap<>(ArtifactType.class);

    public int getEnergyTwentieths() {
        return this.energyTwentieths;
    }

    void setEnergyTwentieths(int energyTwentieths) {
        this.energyTwentieths = energyTwentieths;
    }

    long getLastSettled() {
        return this.lastSettled;
    }

    void setLastSettled(long lastSettled) {
        this.lastSettled = lastSettled;
    }

    public int getLevel(ArtifactType type) {
        return this.levels.getOrDefault(type, 0);
    }

    void setLevel(ArtifactType type, int level) {
        this.levels.put(type, level);
    }

    @Nullable
    public String getTuning(ArtifactType type) {
        return this.tunings.get(type);
    }

    void setTuning(ArtifactType type, String tuning) {
        this.tunings.put(type, tuning);
    }

    /** The number of the latest credential issued for the artifact (0 before the first). */
    public int getIssue(ArtifactType type) {
        return this.issues.getOrDefault(type, 0);
    }

    void setIssue(ArtifactType type, int issue) {
        this.issues.put(type, issue);
    }

    @Nullable
    public String getBinding(ArtifactType type) {
        return this.bindings.get(type);
    }

    /** Sets what an artifact is bound to; null or empty removes the binding. */
    public void setBinding(ArtifactType type, @Nullable String binding) {
        if (binding == null || binding.isEmpty()) {
            this.bindings.remove(type);
        } else {
            this.bindings.put(type, binding);
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("energy", this.energyTwentieths);
        tag.putLong("last_settled", this.lastSettled);
        for (ArtifactType type : ArtifactType.values()) {
            CompoundTag artifact = new CompoundTag();
            if (this.levels.containsKey(type)) {
                artifact.putInt("level", this.levels.get(type));
            }
            if (this.tunings.containsKey(type)) {
                artifact.putString("tuning", this.tunings.get(type));
            }
            if (this.bindings.containsKey(type)) {
                artifact.putString("binding", this.bindings.get(type));
            }
            if (this.issues.containsKey(type)) {
                artifact.putInt("issue", this.issues.get(type));
            }
            if (!artifact.isEmpty()) {
                tag.put(type.getId(), artifact);
            }
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        this.energyTwentieths = tag.getInt("energy");
        this.lastSettled = tag.getLong("last_settled");
        for (ArtifactType type : ArtifactType.values()) {
            CompoundTag artifact = tag.getCompound(type.getId());
            if (artifact.contains("level")) {
                this.levels.put(type, artifact.getInt("level"));
            }
            if (artifact.contains("tuning")) {
                this.tunings.put(type, artifact.getString("tuning"));
            }
            setBinding(type, artifact.getString("binding"));
            if (artifact.contains("issue")) {
                this.issues.put(type, artifact.getInt("issue"));
            }
        }
    }
}
