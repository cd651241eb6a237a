package tools;

import java.util.List;

import app.filter.Filter;

/**
 * Hands the photo editor its tool lists (ToolEntry items): one group a mode number, all of them,
 * the size of a group, the filter to start with and the extra tool tabs.
 */
public interface ToolProvider {

    List getItems(int mode);

    List getAllItems();

    int getItemCount(int mode);

    Filter getConfig();

    List getExtraItems();
}
