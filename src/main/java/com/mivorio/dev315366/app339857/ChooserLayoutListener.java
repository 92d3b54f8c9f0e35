/*
 * Keeps the chooser popup in step with layout. On each global layout pass while the popup is
 * showing, it dismisses the popup if the view is hidden; otherwise it re-shows the popup and tells
 * the provider that its sub-UI is visible.
 */
package com.mivorio.dev315366.app339857;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserLayoutListener(ActivityChooserView activitychooserview) {
        view = activitychooserview;
    }

    @Override
    public final void onGlobalLayout() {
        if (view.isShowingPopup())
            if (!view.isShown()) {
                view.getListPopupWindow().dismiss();
            } else {
                view.getListPopupWindow().show();
                if (view.provider != null)
                    view.provider.subUiVisibilityChanged(true);
            }
    }
}
