/*
 * Caches one failed row's child views, including the error text, so that bindView finds them once
 * per inflated row and reuses them from the row's tag.
 */
package app.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class FailedViewHolder {
  
  final FailedDownloadsAdapter adapter;
  
  ImageView icon;
  CheckBox checkBox;
  TextView name;
  TextView device;
  TextView path;
  TextView size;
  TextView date;
  TextView error;
  
  FailedViewHolder(final FailedDownloadsAdapter adapter) {
    this.adapter = adapter;
  }
}
