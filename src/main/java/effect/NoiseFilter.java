package effect;

import java.util.Random;

/**
 * Adds colour noise: each channel of each pixel moves by a random amount, up to 96 levels at full
 * intensity. The noise comes from a fixed seed, so a picture looks the same on screen and saved.
 */
public class NoiseFilter extends GlitchFilter {

    private static final long SEED = 7L;

    public NoiseFilter(int iconRes) {
        super("Noise", iconRes, 30);
    }

    @Override
    protected int[] transform(int[] pixels, int width, int height, float strength) {
        int amount = Math.round(strength * 96);
        if (amount == 0) {
            return pixels;
        }
        Random random = new Random(SEED);
        int span = amount * 2 + 1;
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int red = clamp(((color >> 16) & 0xFF) + random.nextInt(span) - amount);
            int green = clamp(((color >> 8) & 0xFF) + random.nextInt(span) - amount);
            int blue = clamp((color & 0xFF) + random.nextInt(span) - amount);
            pixels[i] = (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
        }
        return pixels;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
