package titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.pager.PageScrollListener;

/**
 * A tab title in the selected colour while its page is current and in the normal colour
 * otherwise. Its text size is given in pixels.
 */
public class SimplePagerTitleView extends AppCompatTextView implements PageScrollListener {

    private int selectedColor;
    private int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    @Override
    public void setTextSize(float sizePx) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /**
     * The title's page became current.
     */
    @Override
    public void onScrollFinish(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    /**
     * The title's page stopped being current.
     */
    @Override
    public void onScrollBegin(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onScrollProgress(int fromIndex, int toIndex, float progress, boolean screenLeft) {
    }

    @Override
    public void onScrollChanged(int fromIndex, int toIndex, float progress, boolean screenLeft) {
    }
}
