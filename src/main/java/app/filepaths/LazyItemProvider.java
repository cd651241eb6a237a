/*
 * Forwards every ToolProvider call to a MenuItemProvider that is built from the stored Context on
 * first use and reused afterwards, so nothing is loaded until an item method runs.
 */
package app.filepaths;

import android.content.Context;

import java.util.List;

import tools.ToolProvider;
import app.filter.Filter;

public class LazyItemProvider implements ToolProvider {
    private final Context context;
    private MenuItemProvider delegate;

    public LazyItemProvider(Context context) {
        this.context = context;
    }

    /**
     * Creates the delegate once; later calls return the same instance, so its cached lists persist
     * across calls.
     */
    private MenuItemProvider getDelegate() {
        if (delegate == null) {
            delegate = new MenuItemProvider(context);
        }
        return delegate;
    }

    @Override
    public List getItems(int mode) {
        return getDelegate().getItems(mode);
    }

    @Override
    public List getAllItems() {
        return getDelegate().getAllItems();
    }

    @Override
    public int getItemCount(int mode) {
        return getDelegate().getItemCount(mode);
    }

    @Override
    public Filter getConfig() {
        return getDelegate().getConfig();
    }

    @Override
    public List getExtraItems() {
        return getDelegate().getExtraItems();
    }
}
