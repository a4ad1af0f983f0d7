/*
 * On click, validates the typed folder name and creates that folder inside the CURRENT_FOLDER
 * extra. On success it closes the activity with RESULT_OK; on failure it shows the error on the
 * name field.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class CreateFolderListener implements View.OnClickListener {

    final ActivityCreateNewFolder activity;

    CreateFolderListener(ActivityCreateNewFolder activityCreateNewFolder) {
        this.activity = activityCreateNewFolder;
    }

    @Override
    public void onClick(View view) {
        if (activity.nameEditText.getCustomValidator().isValid()) {
            String currentFolder = activity.getIntent().getStringExtra("CURRENT_FOLDER");
            String folderName = activity.nameEditText.getText().toString();
            File newFolder = new File(currentFolder, folderName);
            try {
                // forceMkdir also creates missing parents and succeeds if the directory already
                // exists. It throws IOException when a plain file has that name or the directory
                // cannot be made, and then the activity stays open.
                FileUtils.forceMkdir(newFolder);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } catch (IOException e) {
                Log.e(ActivityCreateNewFolder.TAG, e.getMessage(), e);
                activity.nameEditText.setError(e.getMessage());
            }
        }
    }
}
