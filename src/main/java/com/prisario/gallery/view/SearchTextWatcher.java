/*
 * Updates a NewSearchView after each edit of its field, through the view's static accessors. The
 * hint is shown only while the field is empty. In live mode, empty text reports onSearchCleared
 * and hides the clear icon, and non-empty text posts onSearchChanged(false) and shows the clear
 * icon.
 */
package com.prisario.gallery.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final NewSearchView searchView;

    SearchTextWatcher(NewSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs in both modes, while the listener calls and the clear icon only change in live
        // mode.
        NewSearchView.getHintViewOf(searchView).setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
        if (NewSearchView.getListenerOf(searchView) != null) {
            if (TextUtils.isEmpty(s)) {
                NewSearchView.getListenerOf(searchView).onSearchCleared();
                NewSearchView.getClearIcon(searchView).setVisibility(View.GONE);
            } else {
                // Posting defers the callback until after the current edit. The listener is
                // fetched again when the runnable runs.
                NewSearchView.getEditTextOf(searchView).post(() -> {
                    NewSearchView.getListenerOf(searchView).onSearchChanged(false);
                });
                NewSearchView.getClearIcon(searchView).setVisibility(View.VISIBLE);
            }
        }
    }
}
