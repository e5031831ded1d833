package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.config.CommonConfig;
import cn.calnelor.unknown_echoes.journal.EchoCompletionManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The ids of the progression's dimensions, beacons and bosses, and the checks that gate each step,
 * read from the player's progress record. Everything past the abyss beacon also needs Deep Echoes
 * to be enabled in the common config.
 */
public final class EchoPermission {
    public static final ResourceLocation ECHO_REALM_ID = UnknownEchoes.id("echo_realm");
    public static final ResourceLocation DEEP_ECHOES_ID = UnknownEchoes.id("deep_echoes");
    public static final ResourceLocation ABYSS_BEACON_ID = UnknownEchoes.id("abyss_beacon");
    public static final ResourceLocation RESONANCE_BEACON_ID = UnknownEchoes.id("resonance_beacon");
    public static final ResourceLocation FORGOTTEN_COLOSSUS_ID = UnknownEchoes.id("forgotten_colossus");
    public static final ResourceLocation ABYSS_WATCHER_ID = UnknownEchoes.id("abyss_watcher");
    public static final ResourceLocation MIRROR_GUARDIAN_ID = UnknownEchoes.id("mirror_guardian");
    public static final ResourceLocation VOID_PROPHET_ID = UnknownEchoes.id("void_prophet");
    public static final ResourceLocation RIFT_WARDEN_ID = UnknownEchoes.id("rift_warden");
    public static final ResourceLocation WORLD_ECHO_ID = UnknownEchoes.id("world_echo");

    /** Written by the third route node of the fracture hall. */
    private static final String FRACTURE_HALL_COMPLETE_KEY = "deep_route:fracture_hall:complete";
    /** Written by the gravity core altar when the Void Prophet trial is passed. */
    private static final String GRAVITY_TRIAL_KEY = "deep:gravity_trial";
    /** Written by the void core altar when the Rift Warden trial is passed. */
    private static final String VOID_TRIAL_KEY = "deep:void_trial";
    /** Written by the space anchor that completes an anchor array. */
    private static final String VOID_ROUTE_READY_KEY = "deep:void_route_ready";

    private EchoPermission() {
    }

    /** The Echo Realm's main line is done (see EchoCompletionManager). */
    public static boolean canCalibrateAbyssBeacon(ServerPlayer player) {
        return CommonConfig.ENABLE_DEEP_ECHOES.get()
                && EchoAbilityManager.hasActivatedMechanism(player, EchoCompletionManager.MAINLINE_COMPLETE_KEY);
    }

    /** The abyss beacon's route has opened Deep Echoes for the player. */
    public static boolean canEnterDeepEchoes(ServerPlayer player) {
        return CommonConfig.ENABLE_DEEP_ECHOES.get()
                && EchoAbilityManager.hasUnlockedDimension(player, DEEP_ECHOES_ID);
    }

    /** The fracture hall's three routes are recorded. */
    public static boolean canStartVoidProphet(ServerPlayer player) {
        return canEnterDeepEchoes(player) && EchoAbilityManager.hasActivatedMechanism(player, FRACTURE_HALL_COMPLETE_KEY);
    }

    /** The player may work Deep Echoes mechanisms with the ability. */
    public static boolean canUseEchoMechanism(ServerPlayer player, EchoAbilityType ability) {
        return canEnterDeepEchoes(player) && EchoAbilityManager.hasAbility(player, ability);
    }

    /** Gravity, won in the Void Prophet trial. */
    public static boolean canUseGravityMechanism(ServerPlayer player) {
        return canUseEchoMechanism(player, EchoAbilityType.GRAVITY_ECHO)
                && EchoAbilityManager.hasActivatedMechanism(player, GRAVITY_TRIAL_KEY);
    }

    public static boolean hasVoidRouteReady(ServerPlayer player) {
        return EchoAbilityManager.hasActivatedMechanism(player, VOID_ROUTE_READY_KEY);
    }

    /** Both Deep Echoes trials are passed. */
    public static boolean canSummonWorldEcho(ServerPlayer player) {
        return canEnterDeepEchoes(player)
                && EchoAbilityManager.hasActivatedMechanism(player, GRAVITY_TRIAL_KEY)
                && EchoAbilityManager.hasActivatedMechanism(player, VOID_TRIAL_KEY);
    }
}
