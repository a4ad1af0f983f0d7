package app.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views for CloudFileAdapter; folder rows fill only icon and nameView,
 * leaving the checkbox, date and size views null.
 */
class ViewHolder {
    final CloudFileAdapter adapter;
    ImageView icon;
    TextView nameView;
    CheckBox checkBox;
    TextView dateView;
    TextView sizeView;
    ViewHolder(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }
}
