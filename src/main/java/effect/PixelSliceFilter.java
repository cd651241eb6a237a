package effect;

import java.util.Random;

/**
 * Cuts the picture into horizontal slices of random height and slides about half of them sideways,
 * wrapping round, by up to 15% of the width at full intensity. The slices come from a fixed seed, so
 * a picture looks the same on screen and saved.
 */
public class PixelSliceFilter extends GlitchFilter {

    private static final long SEED = 11L;

    public PixelSliceFilter(int iconRes) {
        super("Pixel slices", iconRes, 50);
    }

    @Override
    protected int[] transform(int[] pixels, int width, int height, float strength) {
        int[] result = new int[pixels.length];
        Random random = new Random(SEED);
        int maxSlice = Math.max(1, height / 12);
        int y = 0;
        while (y < height) {
            int sliceHeight = Math.min(height - y, 1 + random.nextInt(maxSlice));
            int shift = 0;
            if (random.nextBoolean()) {
                shift = Math.round((random.nextFloat() * 2f - 1f) * strength * width * 0.15f);
            }
            // Move the shift into 0..width-1, so a row is copied in two pieces.
            shift = ((shift % width) + width) % width;
            for (int row = y; row < y + sliceHeight; row++) {
                int start = row * width;
                System.arraycopy(pixels, start, result, start + shift, width - shift);
                System.arraycopy(pixels, start + width - shift, result, start, shift);
            }
            y += sliceHeight;
        }
        return result;
    }
}
