package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;

import utils.SystemBarUtils;

public class DetailPreviewActivity extends DetailActivity {

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // System bars are set up only after the parent has built its views.
        super.initView(view, savedInstanceState);
        SystemBarUtils.setup(this);
    }
}
