/*
 * Feedback screen where the user types a message, attaches images and sends it as an email through
 * FeedbackManager. onViewReady configures the manager, styles the views from the current
 * ColorTheme and wires the adapter and listeners. The manager's image list is the one record of
 * attachments: each add or remove resets the adapter from it and flips the ViewFlipper to child 0
 * when it is empty or child 1 otherwise. Activity results go first to the image-pick handler, then
 * to the email check, which posts a confirmation dialog.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AttachmentAdapter;

import binder.CategoryBinder;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BaseGalleryActivity;

import app.core.FeedbackManager;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.theme.ThemeManager;

import app.theme.ColorTheme;

import util.DensityUtils;
import util.EditTextUtils;
import utils.FeedbackCallbacks;
import util.LogUtils;
import util.RoundDrawables;

public class ActivityFeedback extends BaseGalleryActivity {

    private FeedbackManager feedbackManager;
    private TextView submitButton;
    private EditText inputText;
    private AttachmentAdapter attachmentAdapter;
    private ViewFlipper contentFlipper;
    private RecyclerView attachmentList;

    /**
     * Handed to handleImagePickResult in onActivityResult, which receives the picked image's Uri.
     */
    private final FeedbackCallbacks.ImageCallback attachmentPickerCallback = new FeedbackCallbacks.ImageCallback() {
        @Override
        public void onImagePicked(Uri uri) {
            addAttachment(uri);
        }

        private void addAttachment(Uri uri) {
            feedbackManager.getImages().add(uri);
            attachmentAdapter.setData(feedbackManager.getImages());
            // Scrolls to the last item so the newly added image is visible in the horizontal list.
            attachmentList.scrollToPosition(attachmentAdapter.getItemCount() - 1);
            contentFlipper.setDisplayedChild(feedbackManager.getImages().isEmpty() ? 0 : 1);
        }
    };

    private final TextWatcher lengthWatcher = new TextWatcher() {

        // Counts characters that are not whitespace, so "  ab c " gives 3 and null gives 0.
        public int countNonWhitespace(CharSequence s) {
            if (s == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int validCount = countNonWhitespace(s);
            // Five visible characters unlock submit: "hi there" counts 7 and is enabled at full
            // alpha, while "a b c" counts 3 and stays disabled at half alpha.
            submitButton.setEnabled(validCount >= 5);
            submitButton.setAlpha(validCount >= 5 ? 1.0f : 0.5f);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final AttachmentAdapter.OnAttachmentClickListener attachmentClickListener = new AttachmentAdapter.OnAttachmentClickListener() {
        @Override
        public void onAttachmentClick(Uri uri, View view, int position) {
            // ADD_URI marks the add item, so clicking it opens the picker instead of removing an
            // attachment.
            if (AttachmentAdapter.ADD_URI.equals(uri)) {
                feedbackManager.pickImages();
                return;
            }
            // Any other item is removed from the manager's list by its Uri, then the adapter and
            // flipper are refreshed from that list.
            feedbackManager.getImages().remove(uri);
            attachmentAdapter.setData(feedbackManager.getImages());
            contentFlipper.setDisplayedChild(feedbackManager.getImages().isEmpty() ? 0 : 1);
        }
    };

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);
        feedbackManager = new FeedbackManager(this)
                .setAppName(getString(StringIds.app_name))
                .setAppVersion("5.6.5")
                .setFileProviderAuthority(getString(StringIds.mmkv_file_key))
                .setEmail("support@mail.example");

        FlexboxLayout categoryLayout = rootView.findViewById(ViewIds.flexCategories);
        FlexboxLayout imageLayout = rootView.findViewById(ViewIds.flexImages);
        // CategoryBinder receives the manager together with the category and image flex layouts.
        new CategoryBinder(feedbackManager, categoryLayout, imageLayout).bind();

        toolbarLayout.setTitle(getString(StringIds.feedback_title));
        submitButton = rootView.findViewById(ViewIds.submitButtonId);
        submitButton.setEnabled(false);
        // Starts disabled at 0.3 alpha; after the first edit the watcher uses 0.5 for the disabled
        // state instead.
        submitButton.setAlpha(0.3f);
        submitButton.setOnClickListener(v -> submitFeedback());

        ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // Accent-colored background with a corner radius of 100dp converted to pixels for this
        // screen's density.
        Drawable bg = RoundDrawables.createRoundRect(theme.getAccentColor(), 0xb3ffffff, DensityUtils.dp2px(this, 100.0f));
        submitButton.setBackground(bg);

        inputText = rootView.findViewById(ViewIds.inputTextId);
        inputText.addTextChangedListener(lengthWatcher);

        EditTextUtils.style(inputText, theme.getBaseColor(), theme.getAccentColor());
        // The cursor drawable and selection-handle getters exist only from API 29, so older
        // versions keep only the EditTextUtils styling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            inputText.setTextCursorDrawable(new ColorDrawable(theme.getAccentColor()));
            Drawable hSelect = inputText.getTextSelectHandle();
            Drawable hLeft = inputText.getTextSelectHandleLeft();
            Drawable hRight = inputText.getTextSelectHandleRight();
            hSelect.setTint(theme.getAccentColor());
            hLeft.setTint(theme.getAccentColor());
            hRight.setTint(theme.getAccentColor());
        }

        ImageView iconView = findViewById(ViewIds.iconId);
        // Light mode uses translucent black for the icon tint, dark mode translucent white.
        int iconTintColor = theme.isLightMode() ? 0x7f000000 : 0x4dffffff;
        iconView.setColorFilter(iconTintColor);

        int hintColor = theme.isLightMode() ? 0x4d000000 : 0x4dffffff;
        inputText.setHintTextColor(hintColor);

        contentFlipper = (ViewFlipper) rootView.findViewById(ViewIds.flipperId);
        attachmentList = (RecyclerView) rootView.findViewById(ViewIds.attachmentListId);
        attachmentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachmentAdapter = new AttachmentAdapter(this);
        // The adapter gets null here and receives the manager's list only on the first add or
        // remove.
        attachmentAdapter.setData(null);
        attachmentAdapter.setOnAttachmentClickListener(attachmentClickListener);
        attachmentList.setAdapter(attachmentAdapter);
        contentFlipper.setDisplayedChild(feedbackManager.getImages().isEmpty() ? 0 : 1);
        View addButton = rootView.findViewById(ViewIds.addButtonId);
        // The add button opens the same picker as the ADD_URI list item.
        addButton.setOnClickListener(v -> feedbackManager.pickImages());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.layout_feedback;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        if (LogUtils.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + i + " resultCode:" + i2);
        }
        // A true return means the result was an image pick and has been consumed, so nothing else
        // runs.
        if (feedbackManager.handleImagePickResult(i, i2, intent, attachmentPickerCallback)) {
            return;
        }
        if (feedbackManager.isEmailResult(i, i2, intent)) {
            // The confirmation dialog is posted to show after this callback rather than directly
            // from it.
            getWindow().getDecorView().post(new ShowFeedbackDialogTask(this, "showFeedbackDialog"));
        } else {
            // Results that are neither an image pick nor the email return go to the base class.
            super.onActivityResult(i, i2, intent);
        }
    }

    private void submitFeedback() {
        String text = EditTextUtils.getText(inputText, true);
        // Content is set before sendEmail so the email carries the current text.
        feedbackManager.setContent(text);
        feedbackManager.sendEmail();
    }
}
