package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A main boss of the realms in its plainest form, until its own fight comes in: a monster that
 * hunts players, bound to the true sight altar of its mirror temple, where its defeat earns the
 * True Sight Echo; it drops the mirror guardian core.
 */
public class MirrorGuardian extends RechallengeBoundMonster {
    public MirrorGuardian(EntityType<? extends MirrorGuardian> type, Level level) {
        super(type, level, MainBossRechallengeData.BossKind.MIRROR_GUARDIAN, EchoPermission.MIRROR_GUARDIAN_ID, ModItems.MIRROR_GUARDIAN_CORE);
    }

    /** Whether this is one of the guardian's mirror illusions rather than the guardian; this plain form casts none. */
    public boolean isIllusion() {
        return false;
    }
}
