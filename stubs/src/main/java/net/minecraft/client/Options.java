package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Options, not the class: the client's settings and key bindings.
 */
public class Options {
    /** True while the player has hidden the HUD. */
    public boolean hideGui;
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    /** Every key binding: the game's and those the mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(this.keyJump));
}
