// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adconfig;

import java.util.ArrayList;
import java.util.List;

public class PlacementOptions {

    private final List<String> placements = new ArrayList<>();

    public PlacementOptions addPlacement(String placement) {
        placements.add(placement);
        return this;
    }
}
