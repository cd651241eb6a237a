package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;

import util.SystemBarUtils;

public class DetailPreviewActivity extends DetailActivity {

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // System bars are set up only after the parent has built its views.
        super.onViewReady(view, savedInstanceState);
        SystemBarUtils.setup(this);
    }
}
