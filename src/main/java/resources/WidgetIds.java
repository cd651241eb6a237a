/*
 * Mirrors one view id resource, configuration_layout, as a static int.
 */
package resources;

import com.prisario.gallery.R;

public abstract class WidgetIds {
    public static int configurationLayout = R.id.configuration_layout;
}
