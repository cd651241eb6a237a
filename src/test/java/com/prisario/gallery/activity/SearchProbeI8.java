package com.prisario.gallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchProbeI8 {

    static void dump(View v, String indent) {
        String extra = "";
        if (v instanceof TextView) extra = " text='" + ((TextView) v).getText() + "'";
        if (v instanceof RecyclerView) extra = " items=" + (((RecyclerView) v).getAdapter() == null ? -1 : ((RecyclerView) v).getAdapter().getItemCount()) + " children=" + ((RecyclerView) v).getChildCount();
        System.out.println(indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + extra);
        if (v instanceof ViewGroup && !(v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 6)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void probe() throws Exception {
        Activity main = AppStart.launch();
        assertTrue(shadowOf(main).clickMenuItem(com.prisario.gallery.R.id.menu_search));
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        AppStart.settle();
        dump(search.getWindow().getDecorView(), "");
        EditText edit = search.findViewById(com.prisario.gallery.R.id.search_edit);
        edit.setText("IMG");
        AppStart.settle();
        Thread.sleep(700);
        AppStart.settle();
        dump(search.getWindow().getDecorView(), "");
    }
}
