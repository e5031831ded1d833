package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/**
 * Boss 粒子主题：为 5 个 Boss 体态基调各定义一组粒子。
 * <p>
 * 每个主题都给出 3 套语义粒子：
 * <ul>
 * <li>{@code body}：躯干/身体持续尘雾——蓄力环、呼吸光带；</li>
 * <li>{@code spark}：技能爆发火花——命中序列、轰炸落点、斩击拖尾；</li>
 * <li>{@code ember}：远程气氛/环境粒子——护盾吸收、毁灭预告。</li>
 * </ul>
 * 色彩主调由 {@link #COLOSSUS} / {@link #ABYSS} / {@link #MIRROR} /
 * {@link #VOID_PROPHET} / {@link #RIFT} 5 个静态常量定义；
 * 按相位取主题用 {@link #forPhase}。
 */
public final class BossParticleTheme {

    /**
     * Holds only constants and forPhase.
     */
    private BossParticleTheme() {
    }

    /** 三层粒子语义。 */
    public record Theme(ParticleOptions body, ParticleOptions spark, ParticleOptions ember) {
    }

    /** 巨像：营火烟雾 + 暴击火花 + 灰烬。 */
    public static final Theme COLOSSUS = new Theme(
        ParticleTypes.CAMPFIRE_COSY_SMOKE,
        ParticleTypes.CRIT,
        ParticleTypes.ASH
    );

    /** 镜面：洁白微粒 + 末地烛火花 + 雪花。 */
    public static final Theme MIRROR = new Theme(
        ParticleTypes.WHITE_ASH,
        ParticleTypes.END_ROD,
        ParticleTypes.SNOWFLAKE
    );

    /** 深渊：水花 + 气泡破裂 + 墨汁。 */
    public static final Theme ABYSS = new Theme(
        ParticleTypes.SPLASH,
        ParticleTypes.BUBBLE_POP,
        ParticleTypes.SQUID_INK
    );

    /** 虚空先知：反向传送门 + 龙息 + 传送尾迹。 */
    public static final Theme VOID_PROPHET = new Theme(
        ParticleTypes.REVERSE_PORTAL,
        ParticleTypes.DRAGON_BREATH,
        ParticleTypes.PORTAL
    );

    /** 裂隙暴君：幽匿灵魂 + 音波 + 幽匿充能。 */
    public static final Theme RIFT = new Theme(
        ParticleTypes.SCULK_SOUL,
        ParticleTypes.SONIC_BOOM,
        ParticleTypes.SCULK_CHARGE_POP
    );

    /** 世界迭代：按 C/A/M/V/R 排列的相位主题。 */
    public static final Theme[] WORLD_ECHO_CYCLE = new Theme[] {
        COLOSSUS, ABYSS, MIRROR, VOID_PROPHET, RIFT
    };

    /** 相位 → 主题：负相位取第一个，超出范围取最后一个。 */
    public static Theme forPhase(int phase) {
        // The array order C, A, M, V, R differs from the declaration order, so phase 1 is ABYSS
        // and phase 2 is MIRROR.
        if (phase < 0) return WORLD_ECHO_CYCLE[0];
        // Math.min clamps to the last index, 4, so forPhase(4) and forPhase(9) both give RIFT and
        // nothing goes out of bounds.
        return WORLD_ECHO_CYCLE[Math.min(phase, WORLD_ECHO_CYCLE.length - 1)];
    }
}
