package net.neoforged.api.distmarker;

/**
 * Stand-in for NeoForge's Dist, not the class: the physical side a run has.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
