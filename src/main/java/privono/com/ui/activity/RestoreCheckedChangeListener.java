/*
 * Shows the options container while the button is checked. When unchecked, it sets the container
 * to GONE, so it takes no layout space.
 */
package privono.com.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

class RestoreCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	final ActivityRestoreOptions options;
	
	RestoreCheckedChangeListener(ActivityRestoreOptions options)
	{
		this.options = options;
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        options.optionsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
