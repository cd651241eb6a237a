// Stand-in for the maker's app-wall (gift/promo) library (not served): builds a plain view of a
// promoted app (its title and name; a tap opens its store page).
package display;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

public abstract class GiftViewBuilder {

    public static GiftView build(Context context, GiftEntity gift) {
        return layoutType -> {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(layoutType == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            title.setText(gift.getTitle());
            title.setTextSize(18);
            layout.addView(title);
            TextView name = new TextView(context);
            name.setText(gift.getName());
            layout.addView(name);
            layout.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gift.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return layout;
        };
    }
}
