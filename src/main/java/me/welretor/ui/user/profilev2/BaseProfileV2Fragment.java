/*
 * Abstract base for profile tab fragments: syncScroll scrolls the view from getScrollView()
 * vertically to the negated position, and subclasses redraw themselves from a ProfileV2ViewModel.
 */
package me.welretor.ui.user.profilev2;

import android.support.v4.app.Fragment;
import android.view.View;

import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

public abstract class BaseProfileV2Fragment extends Fragment implements StickyFragmentHelper {

  @Override
  public void syncScroll(float position) {
    final View scrollView = getScrollView();
    if (scrollView != null) {
      // A null scroll view is skipped; the float is negated and cut to int, so a position of
      // -120.7 scrolls to y 120.
      scrollView.scrollTo(0, (int) -position);
    }
  }

  public abstract void updateViews(ProfileV2ViewModel model);
}
