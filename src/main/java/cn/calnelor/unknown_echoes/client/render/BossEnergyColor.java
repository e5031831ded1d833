/*
 * Turns an RGB theme color and an intensity into an opaque ARGB tint: dim colors are first scaled
 * up so their brightest channel reaches MIN_VALUE, then every channel is multiplied by the
 * intensity clamped to 0..1, so brightness, not the alpha byte, carries the fade.
 */
package cn.calnelor.unknown_echoes.client.render;

final class BossEnergyColor {
    private static final int MIN_VALUE = 235;

    private BossEnergyColor() {
    }

    static int withIntensity(int rgb, float intensity) {
        rgb = liftValue(rgb);

        float strength = Math.max(0.0F, Math.min(1.0F, intensity));
        int red = Math.round(((rgb >> 16) & 0xFF) * strength);
        int green = Math.round(((rgb >> 8) & 0xFF) * strength);
        int blue = Math.round((rgb & 0xFF) * strength);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /** Scales the color up so its brightest channel reaches MIN_VALUE, keeping the hue. */
    private static int liftValue(int rgb) {
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        int peak = Math.max(red, Math.max(green, blue));
        // Black is returned as is, avoiding a divide by zero; for 0x402010 the scale is 235/64,
        // giving 235, 118, 59.
        if (peak <= 0 || peak >= MIN_VALUE) {
            return rgb & 0xFFFFFF;
        }

        float scale = MIN_VALUE / (float) peak;
        red = Math.min(255, Math.round(red * scale));
        green = Math.min(255, Math.round(green * scale));
        blue = Math.min(255, Math.round(blue * scale));
        return (red << 16) | (green << 8) | blue;
    }
}
