package com.alberix.rurilliumoceannav;

import unnamed.BackCallback;

/**
 * Back while the native Fenix container is open runs goHomeAction: the container closes and the
 * EFB goes back to its home page.
 */
public final class FenixBackCallback extends BackCallback {
    public final MainActivity.WebAppInterface bridge;
    public final Runnable goHomeAction;

    public FenixBackCallback(MainActivity.WebAppInterface bridge, Runnable goHomeAction) {
        this.bridge = bridge;
        this.goHomeAction = goHomeAction;
    }

    @Override
    public final void handleOnBackPressed() {
        goHomeAction.run();
    }
}
