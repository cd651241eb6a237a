package effect;

/**
 * A filter whose strength the user sets on the intensity seek bar, from 0 (no change) to 100.
 */
public interface IntensityFilter {

    void setIntensity(int intensity);

    int getIntensity();

    /**
     * The intensity a filter takes each time it is picked.
     */
    int getDefaultIntensity();
}
