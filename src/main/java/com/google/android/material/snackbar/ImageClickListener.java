package com.google.android.material.snackbar;

import android.view.View;

import nu.bi.coreapp.ContentFragment;

public final class ImageClickListener implements View.OnClickListener {
    public final int tag;
    public final Object target;
    public final Object url;

    public ImageClickListener(int tag, Object target, Object url) {
        this.tag = tag;
        this.target = target;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // Tag 1 opens a clickable image's URL as a new content page.
        switch (this.tag) {
            case 1:
                ((ContentFragment) this.target).navigateTo((String) this.url, view);
                return;
        }
    }
}
