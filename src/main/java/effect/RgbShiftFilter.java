package effect;

/**
 * Splits the colour channels sideways: red is taken from the right, blue from the left, green
 * stays. At full intensity the channels lie 4% of the width apart.
 */
public class RgbShiftFilter extends GlitchFilter {

    public RgbShiftFilter(int iconRes) {
        super("RGB shift", iconRes, 40);
    }

    @Override
    protected int[] transform(int[] pixels, int width, int height, float strength) {
        int offset = Math.round(strength * width * 0.04f);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int center = pixels[row + x];
                int right = pixels[row + Math.min(width - 1, x + offset)];
                int left = pixels[row + Math.max(0, x - offset)];
                result[row + x] = (center & 0xFF00FF00) | (right & 0x00FF0000) | (left & 0x000000FF);
            }
        }
        return result;
    }
}
