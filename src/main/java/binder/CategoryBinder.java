package binder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.R;

import java.util.List;

import app.core.FeedbackManager;

/**
 * Fills the feedback screen's category row with one chip a category. A tap on a chip adds the
 * category to the feedback, or takes it out again; the chosen ones are drawn selected.
 */
public class CategoryBinder {

    private final FeedbackManager feedbackManager;
    private final FlexboxLayout categoryLayout;
    private final FlexboxLayout imageLayout;

    public CategoryBinder(FeedbackManager feedbackManager, FlexboxLayout categoryLayout, FlexboxLayout imageLayout) {
        this.feedbackManager = feedbackManager;
        this.categoryLayout = categoryLayout;
        this.imageLayout = imageLayout;
    }

    public void bind() {
        Context context = categoryLayout.getContext();
        categoryLayout.removeAllViews();
        String[] categories = context.getResources().getStringArray(R.array.feedback_categories);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        for (String category : categories) {
            TextView chip = new TextView(context);
            chip.setText(category);
            chip.setPadding(padding * 2, padding, padding * 2, padding);
            chip.setOnClickListener(v -> toggle(chip, category));
            updateChip(chip, category);
            categoryLayout.addView(chip);
        }
        // The picked images are listed by the attachment list below, so this row stays empty.
        imageLayout.setVisibility(View.GONE);
    }

    private void toggle(TextView chip, String category) {
        List categories = feedbackManager.getCategories();
        if (!categories.remove(category)) {
            categories.add(category);
        }
        updateChip(chip, category);
    }

    private void updateChip(TextView chip, String category) {
        boolean selected = feedbackManager.getCategories().contains(category);
        chip.setSelected(selected);
        chip.setAlpha(selected ? 1f : 0.5f);
    }
}
