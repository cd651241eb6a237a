package app.dialog;

import java.util.List;

/**
 * Single-method callback that DialogUtils.showListDialog hands to LanguageSelectDialog.
 */
public interface ListCallback {
    void onListSelected(List list);
}
