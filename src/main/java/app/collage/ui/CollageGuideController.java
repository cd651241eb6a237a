/*
 * Shows a four-page swipeable guide over the collage screen, inflated from a ViewStub only the
 * first time show is called. Inflation calls onInflate, which wires the close button, the pager,
 * the page titles and a dot indicator. Later calls to show only make the view visible again and
 * jump back to the first page. Each page is a Lottie view whose animation and image folder are
 * picked by its position. The adapter count, the title cases, the asset cases and the indicator
 * count all assume exactly four pages.
 */
package app.collage.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ids.ViewIds;
import app.ids.StringIds;
import app.ids.LayoutIds;
import app.resources.ColorIds;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.photoeditor.activity.CollageActivity;
import com.lfj.common.view.viewpager.CircleIndicatorView;

import indicator.IndicatorBinder;

public class CollageGuideController implements ViewStub.OnInflateListener {
    private CollageActivity activity;
    private ViewStub guideStub;
    /**
     * Null until the stub is inflated; hide, isVisible and show use this null check to tell
     * whether inflation has happened.
     */
    private View guideView;
    private TextView titleText;
    private ViewPager2 guidePager;
    private CircleIndicatorView pageIndicator;

    public CollageGuideController(CollageActivity activity) {
        this.activity = activity;
        guideStub = activity.findViewById(ViewIds.guideStubId);
        guideStub.setOnInflateListener(this);
    }

    public void hide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        // isShown also requires every ancestor to be visible, so this can be false even while
        // guideView itself is VISIBLE.
        return guideView != null && guideView.isShown();
    }

    public void show() {
        if (guideView == null) {
            // On the first call, inflating replaces the stub with the guide layout and calls
            // onInflate, which sets guideView and every other view field used below.
            guideStub.inflate();
        } else {
            // Once the stub is inflated, ViewStub.setVisibility is forwarded to the inflated view,
            // so this undoes the GONE set by hide.
            guideStub.setVisibility(View.VISIBLE);
            // Jumps to page 0 without animation so each reopening starts the guide from the
            // beginning.
            guidePager.setCurrentItem(0, false);
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        guideView = inflated;
        // Consumes touches so they don't reach the views beneath the guide.
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideView.findViewById(ViewIds.closeButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        titleText = guideView.findViewById(ViewIds.titleTextId);
        guidePager = guideView.findViewById(ViewIds.pagerId);
        guidePager.setAdapter(new GuidePagerAdapter());
        guidePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 3 leave the previous title in place; the adapter never
                // produces them while it reports four items.
                if (position == 0) {
                    titleText.setText(StringIds.guideTitle1);
                } else if (position == 1) {
                    titleText.setText(StringIds.guideTitle2);
                } else if (position == 2) {
                    titleText.setText(StringIds.guideTitle3);
                } else if (position == 3) {
                    titleText.setText(StringIds.guideTitle4);
                }
            }
        });
        pageIndicator = guideView.findViewById(ViewIds.pageIndicatorId);
        // A fixed opaque ARGB color for unselected dots, while the selected dot uses the app's
        // selected color resource.
        pageIndicator.setNormalColor(0xFFD4D4D4);
        pageIndicator.setSelectedColor(ContextCompat.getColor(activity, ColorIds.colorSelected));
        // Must match getItemCount so every page has exactly one dot.
        pageIndicator.setCount(4);
        IndicatorBinder.attach(guidePager, pageIndicator);
    }

    public class GuidePagerAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 4;
        }

        public void bindGuide(GuideViewHolder holder, int index) {
            holder.playGuide(index);
        }

        @Override
        public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GuideViewHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.layoutGuideItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGuide((GuideViewHolder) holder, position);
        }
    }

    class GuideViewHolder extends RecyclerView.ViewHolder {

        private LottieAnimationView animationView;

        public GuideViewHolder(View view) {
            super(view);
            // The item layout's root view itself must be a LottieAnimationView, or this cast
            // throws ClassCastException.
            animationView = (LottieAnimationView) view;
        }

        /**
         * Chooses the JSON animation and its image folder under the app assets by page index; both
         * point into the same guide directory so the animation can resolve its images.
         */
        public void playGuide(int index) {
            if (index == 0) {
                animationView.setAnimation("lottie/collage/guide1/data.json");
                animationView.setImageAssetsFolder("lottie/collage/guide1");
            } else if (index == 1) {
                animationView.setAnimation("lottie/collage/guide2/data.json");
                animationView.setImageAssetsFolder("lottie/collage/guide2");
            } else if (index == 2) {
                animationView.setAnimation("lottie/collage/guide3/data.json");
                animationView.setImageAssetsFolder("lottie/collage/guide3");
            } else if (index == 3) {
                animationView.setAnimation("lottie/collage/guide4/data.json");
                animationView.setImageAssetsFolder("lottie/collage/guide4");
            }
        }
    }
}
