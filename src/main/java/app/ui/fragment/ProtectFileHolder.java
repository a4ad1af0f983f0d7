/*
 * Row view cache stored in a row's tag by ProtectFilesAdapter.bindView; size is looked up only for
 * file rows.
 */
package app.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ProtectFileHolder {
    final ProtectFilesAdapter owner;
    ImageView icon;
    TextView name;
    TextView date;
    TextView size;
    CheckBox check;

    ProtectFileHolder(ProtectFilesAdapter owner) {
        this.owner = owner;
    }
}
