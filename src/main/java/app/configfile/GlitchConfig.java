package app.configfile;

import java.util.ArrayList;
import java.util.List;

import app.filter.Filter;
import app.resources.DrawableIds;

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
        filters.add(new RgbShiftFilter(DrawableIds.glitch_rgb_shift));
        filters.add(new ScanLinesFilter(DrawableIds.glitch_scan_lines));
        filters.add(new NoiseFilter(DrawableIds.glitch_noise));
        filters.add(new PixelSliceFilter(DrawableIds.glitch_pixel_slice));
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
