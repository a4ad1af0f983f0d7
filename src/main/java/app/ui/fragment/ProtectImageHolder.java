/*
 * Row view cache that ProtectImagesAdapter.bindView stores in a row's tag, filled once per
 * inflated row.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class ProtectImageHolder {
    final ProtectImagesAdapter owner;
    ImageView icon;
    TextView name;
    TextView path;
    TextView date;
    TextView size;

    ProtectImageHolder(ProtectImagesAdapter owner) {
        this.owner = owner;
    }
}
