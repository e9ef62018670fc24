package vn.peltatec.bikipchemgio.adapter;

import android.view.View;

import vn.peltatec.bikipchemgio.activity.OnCustomClickListener;

/**
 * Reports a click on a row to the callback together with the row's position.
 */
public class CustomOnClickListener implements View.OnClickListener {
    private OnCustomClickListener callback;
    private int position;

    public CustomOnClickListener(OnCustomClickListener callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.OnCustomClick(view, position);
    }
}
