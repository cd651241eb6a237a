// Stand-in for the maker's ad SDK (not served): shows no ad and hands control straight back.
package app.adconfig;

import java.util.ArrayList;
import java.util.List;

public class ActivityOptions {

    private final List<Class<?>> excluded = new ArrayList<>();

    public ActivityOptions excludeActivity(Class<?> activityClass) {
        excluded.add(activityClass);
        return this;
    }
}
