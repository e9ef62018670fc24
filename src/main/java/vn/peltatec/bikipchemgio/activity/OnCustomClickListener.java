/*
 * Callback type for a click on a view at a list position.
 */
package vn.peltatec.bikipchemgio.activity;

import android.view.View;

public interface OnCustomClickListener {
    void OnCustomClick(View view, int position);

}
