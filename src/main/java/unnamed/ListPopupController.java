/*
 * Operations a list popup exposes: its adapter, dismissal and showing state, vertical offset,
 * background, width and height, and title.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface ListPopupController {
    void setAdapter(ListAdapter adapter);
    void dismiss();
    boolean isShowing();
    void setVerticalOffset(int offsetPx);
    void setBackground(Drawable background);
    Drawable getBackground();
    void setWidth(int width);
    int getWidth();
    void setHeight(int height);
    int getHeight();
    void setSize(int width, int height);
    void setTitle(CharSequence title);
    CharSequence getTitle();
}
