package net.minecraft.client;

/**
 * Stand-in for Minecraft's KeyMapping, not the class: a named key binding. Pressing it counts a
 * click that consumeClick takes back once; isDown tells whether it is held.
 */
public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDown() {
        return this.down;
    }

    /** Takes back one counted click; false when there is none. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /** Presses (true) or releases the key, as the keyboard does; a press counts a click. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            this.clickCount++;
        }
        this.down = down;
    }

    @Override
    public String toString() {
        return this.name + " (key " + this.defaultKey + ", " + this.category + ")";
    }
}
