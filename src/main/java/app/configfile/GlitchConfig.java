package app.configfile;

import java.util.ArrayList;
import java.util.List;

import app.filter.Filter;

import effect.NoiseFilter;
import effect.NoneFilter;
import effect.PixelSliceFilter;
import effect.RgbShiftFilter;
import effect.ScanLinesFilter;

/**
 * The glitch filters of the collage screen, in the order its filter panel lists them. The first is
 * the "none" option without intensity; every other one is an IntensityFilter.
 */
public class GlitchConfig {

    private final List<Filter> filters = new ArrayList<>();

    public GlitchConfig() {
        filters.add(new NoneFilter());
        // Icons: 0 until the filters have drawables of their own.
        filters.add(new RgbShiftFilter(0));
        filters.add(new ScanLinesFilter(0));
        filters.add(new NoiseFilter(0));
        filters.add(new PixelSliceFilter(0));
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
