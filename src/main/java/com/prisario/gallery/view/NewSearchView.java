/*
 * Search bar made of an icon, an editable field with search keys, a hint and a clear button, which
 * works in two modes depending on whether a SearchListener is set. Without a listener, tapping the
 * bar opens SearchActivity. setSearchListener turns it into a live field by showing the active
 * area and disabling the bar's own click. In live mode, SearchTextWatcher reports edits through
 * the static accessors, and search or done actions hand the text to the listener and hide the
 * keyboard. While attached, the view is registered with ThemeManager, and onSkinChanged recolours
 * it for the current mode.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.LayoutIds;
import app.resources.ResourceIds;
import app.ids.ViewIds;
import app.theme.ColorTheme;

import app.theme.ThemeColors;
import app.theme.ThemeListener;
import app.theme.ThemeManager;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.search.SearchView;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;

import util.KeyboardUtils;

import java.util.List;

public class NewSearchView extends LinearLayout implements View.OnClickListener, ThemeListener {

	private ImageView searchIcon;
	private SpannableEditText editText;
	private TextView hintView;
	private ImageView clearIcon;

	/**
	 * Null means the bar only opens the search screen; non-null means it is a live search field.
	 */
	private SearchView.SearchListener searchListener;

	private boolean requestFocusOnShow = false;

	public NewSearchView(Context context) {
		this(context, null);
	}

	public NewSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, LayoutIds.newSearch, this);
		initViews();
	}

	/**
	 * Package-level accessors that SearchTextWatcher uses to reach these private views and the
	 * listener.
	 */
	static ImageView getClearIcon(NewSearchView view) {
		return view.clearIcon;
	}

	static SpannableEditText getEditTextOf(NewSearchView view) {
		return view.editText;
	}

	static TextView getHintViewOf(NewSearchView view) {
		return view.hintView;
	}

	static SearchView.SearchListener getListenerOf(NewSearchView view) {
		return view.searchListener;
	}

	private void initViews() {
		searchIcon = (ImageView) findViewById(ViewIds.searchIcon);
		// A tap and a long press both focus the field; the long press also consumes the event.
		searchIcon.setOnClickListener(v -> focusEditor());
		searchIcon.setOnLongClickListener(v -> {
			focusEditor();
			return true;
		});

		clearIcon = (ImageView) findViewById(ViewIds.searchClear);
		// Only acts in live mode. Setting empty text makes the watcher report onSearchCleared and
		// hide this icon.
		clearIcon.setOnClickListener(v -> {
			if (searchListener != null) {
				editText.setText("");
			}
		});

		hintView = (TextView) findViewById(ViewIds.searchHint);
		editText = (SpannableEditText) findViewById(ViewIds.searchEdit);
		editText.addTextChangedListener(new SearchTextWatcher(this));
		editText.setOnEditorActionListener((v, actionId, event) -> {
			// Search and done both submit the current search text. The listener returns true for
			// every action, so other IME actions are consumed without effect.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
				String text = editText.getSearchText();
				if (searchListener != null) {
					searchListener.onSearchSubmitted(text);
				}
				KeyboardUtils.hideSoftInput(editText, getContext());
			}
			return true;
		});
		setOnClickListener(this);
	}

	/**
	 * Focuses the field, shows the keyboard and puts the caret at the end of any text, or at 0
	 * when the field is empty.
	 */
	private void focusEditor() {
		if (editText != null) {
			editText.requestFocus();
			editText.prepareFocus();
			KeyboardUtils.showSoftInput(editText, getContext());
			CharSequence text = editText.getText();
			if (TextUtils.isEmpty(text)) {
				editText.setSelection(0);
			} else {
				editText.setSelection(text.length());
			}
		}
	}

	@Override
	public void onSkinChanged(ThemeColors theme) {
		// Skips recolouring in a layout editor preview, where the theme singleton is not used.
		if (isInEditMode()) {
			return;
		}
		ColorTheme colorTheme = (ColorTheme) theme;
		if (searchListener != null) {
			// The active theme uses one fixed colour for the icon tints and both hint colours.
			// Otherwise the theme's track colour is used.
			if (colorTheme.isActive()) {
				setBackgroundResource(ResourceIds.searchBackgroundDark);
				LightingColorFilter filter = new LightingColorFilter(0x4DFFFFFF, 1);
				searchIcon.setColorFilter(filter);
				editText.setHintTextColor(0x4DFFFFFF);
				hintView.setTextColor(0x4DFFFFFF);
				clearIcon.setColorFilter(filter);
			} else {
				setBackgroundResource(ResourceIds.searchBackground);
				int track = colorTheme.getTrackColor();
				LightingColorFilter filter = new LightingColorFilter(track, 1);
				searchIcon.setColorFilter(filter);
				editText.setHintTextColor(track);
				hintView.setTextColor(track);
				clearIcon.setColorFilter(filter);
			}
			// Text colour is the accent colour while this flag is set, and the base colour
			// otherwise.
			if (useSearchTextColor) {
				editText.setTextColor(colorTheme.getAccentColor());
			} else {
				editText.setTextColor(colorTheme.getBaseColor());
			}

		} else {
			// In entry mode the field's hint colour is not set, and the hint view gets a fixed
			// colour instead of the track colour.
			setBackgroundResource(ResourceIds.searchBackground);
			int track = colorTheme.getTrackColor();
			LightingColorFilter filter = new LightingColorFilter(track, 1);
			searchIcon.setColorFilter(filter);
			hintView.setTextColor(0xFFa1a1a1);
			editText.setTextColor(colorTheme.getBaseColor());
			clearIcon.setColorFilter(filter);
		}
	}

	public String getText() {
		return editText.getSearchText();
	}

	public void addSearchKey(SearchKeyEntity key) {
		editText.addSearchKey(key);
	}

	public List<SearchKeyEntity> getSearchKeys() {
		return editText.getSearchKeys();
	}

	public void setSearchKeys(List<SearchKeyEntity> keys) {
		editText.setSearchKeys(keys);
	}

	/**
	 * Switches to live mode. The bar is disabled so that its own click listener, which opens
	 * SearchActivity, no longer fires.
	 */
	public void setSearchListener(SearchView.SearchListener listener) {
		this.searchListener = listener;
		findViewById(ViewIds.searchActive).setVisibility(VISIBLE);
		if (requestFocusOnShow) {
			editText.requestFocus();
		}
		setEnabled(false);
	}

	@Override
	protected void onAttachedToWindow() {
		// Registering and then applying the current theme right away keeps the colours correct
		// even if the theme changed while the view was detached.
		ThemeManager.getInstance().addListener(this);
		onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		// Opens the search screen only in entry mode.
		if (searchListener == null) {
			AndroidUtil.start(getContext(), SearchActivity.class);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach is the counterpart of the registration in onAttachedToWindow.
		ThemeManager.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	public void setText(String queryStr) {
		// Goes through the text watcher, so the hint, the clear icon and the listener all react as
		// they would to typing.
		editText.setText(queryStr);
	}

	/**
	 * Read by onSkinChanged, and only in live mode.
	 */
	private boolean useSearchTextColor = true;

}
