/*
 * Declares the mod's sound events through one deferred register, SOUND_EVENTS, which fills its
 * holders only once it has been attached to the mod event bus and registration runs. Each holder
 * is made by sound(), which registers under the given name. The event it registers has an id equal
 * to that same name in the mod's namespace. Until registration, the holders are unbound and should
 * not be read.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's sound events, each named unknown_echoes:<entity>.<sound>.
 */
public final class ModSounds {
    /**
     * Must stay above the holders below. Static fields initialise in text order, and every holder
     * calls SOUND_EVENTS.register through sound(). If this field were moved below them, it would
     * still be null when they are created.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, UnknownEchoes.MODID);

    /**
     * Registered as unknown_echoes:ash_scribe.ambient; the dotted name is the whole registry path,
     * not a nested id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_SCRIBE_AMBIENT = sound("ash_scribe.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_SCRIBE_HURT = sound("ash_scribe.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_SCRIBE_DEATH = sound("ash_scribe.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_SCRIBE_ATTACK = sound("ash_scribe.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> ASH_SCRIBE_TRANSCRIBE = sound("ash_scribe.transcribe");
    /**
     * The gatekeeper group adds an invert sound alongside its attack sound. As with every holder
     * here, the string is both the registry path and the sound id the client resolves.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> INVERTED_GATEKEEPER_AMBIENT = sound("inverted_gatekeeper.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> INVERTED_GATEKEEPER_HURT = sound("inverted_gatekeeper.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> INVERTED_GATEKEEPER_DEATH = sound("inverted_gatekeeper.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> INVERTED_GATEKEEPER_INVERT = sound("inverted_gatekeeper.invert");
    public static final DeferredHolder<SoundEvent, SoundEvent> INVERTED_GATEKEEPER_ATTACK = sound("inverted_gatekeeper.attack");
    /**
     * The rift warden's fourth sound is rift, in place of an attack sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_WARDEN_AMBIENT = sound("rift_warden.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_WARDEN_HURT = sound("rift_warden.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_WARDEN_DEATH = sound("rift_warden.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_WARDEN_RIFT = sound("rift_warden.rift");
    public static final DeferredHolder<SoundEvent, SoundEvent> ABYSS_LURKER_AMBIENT = sound("abyss_lurker.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ABYSS_LURKER_HURT = sound("abyss_lurker.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ABYSS_LURKER_DEATH = sound("abyss_lurker.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ABYSS_LURKER_POUNCE = sound("abyss_lurker.pounce");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_SHELL_BEAST_AMBIENT = sound("anchor_shell_beast.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_SHELL_BEAST_HURT = sound("anchor_shell_beast.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_SHELL_BEAST_DEATH = sound("anchor_shell_beast.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANCHOR_SHELL_BEAST_PULSE = sound("anchor_shell_beast.pulse");
    /**
     * The void prophet's group has sonic and summon sounds besides ambient and hurt.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> VOID_PROPHET_AMBIENT = sound("void_prophet.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOID_PROPHET_HURT = sound("void_prophet.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOID_PROPHET_SONIC = sound("void_prophet.sonic");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOID_PROPHET_SUMMON = sound("void_prophet.summon");
    /**
     * The world echo has five events, the most of any entity here.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> WORLD_ECHO_AMBIENT = sound("world_echo.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORLD_ECHO_HURT = sound("world_echo.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORLD_ECHO_DEATH = sound("world_echo.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORLD_ECHO_FLAP = sound("world_echo.flap");
    public static final DeferredHolder<SoundEvent, SoundEvent> WORLD_ECHO_PHASE = sound("world_echo.phase");

    /**
     * Holds registrations only and is never instantiated.
     */
    private ModSounds() {
    }

    /**
     * Uses one string as both the registry path and the event's location, so the two cannot drift
     * apart. createVariableRangeEvent gives no fixed hearing range, so the range follows the
     * volume the sound is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The supplier runs when the register fires, not when this method is called.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(UnknownEchoes.id(name)));
    }
}
