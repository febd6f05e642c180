/*
 * Callback that receives the view whose tappable area was touched.
 */
package ui.textView;

import android.view.View;

public interface ClickListener {
    public void onClick(View view);
}
