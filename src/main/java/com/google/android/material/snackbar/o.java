package com.google.android.material.snackbar;

import android.view.View;

import nu.bi.coreapp.ContentFragment;

public final class o implements View.OnClickListener {
    public final int a;
    public final Object b;
    public final Object c;

    public o(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void onClick(View view) {
        // Tag 1 opens a clickable image's URL as a new content page.
        switch (this.a) {
            case 1:
                ((ContentFragment) this.b).navigateTo((String) this.c, view);
                return;
        }
    }
}
