/*
 * Restores the fragment's four checkboxes from the backup set by querying types 0 to 3 and mapping
 * them to the images, video, music and apps checks. A box and the view in its tag are marked only
 * when at least one row of that type exists, and boxes are never unchecked here.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import privono.com.provider.BackupSetContract;

class ProtectedTypeChecker implements Runnable {
    final FragmentProtectMain fragment;
    ProtectedTypeChecker(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public void run() {
        // Returns early when the fragment is detached or being removed, because getActivity gives
        // no usable activity then.
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        final ContentResolver resolver = fragment.getActivity().getContentResolver();

        Cursor cursor = resolver.query(BackupSetContract.CONTENT_URI,
                new String[] {"_id"},
                "type=?",
                new String[] {String.valueOf(0)}, null);

        // moveToFirst returns false for an empty result, so a type with no rows leaves its box as
        // it was.
        if (cursor != null && cursor.moveToFirst()) {
            fragment.imagesCheck.setChecked(true);
            ((View)fragment.imagesCheck.getTag()).setSelected(true);
        }
        // Each cursor is closed before the next query reuses the variable.
        if (cursor != null)
            cursor.close();

        cursor = resolver.query(BackupSetContract.CONTENT_URI,
                new String[] {"_id"},
                "type=?",
                new String[] {String.valueOf(1)}, null);

        if (cursor != null && cursor.moveToFirst()) {
            fragment.videoCheck.setChecked(true);
            ((View)fragment.videoCheck.getTag()).setSelected(true);
        }
        if (cursor != null)
            cursor.close();

        cursor = resolver.query(BackupSetContract.CONTENT_URI,
                new String[] {"_id"},
                "type=?",
                new String[] {String.valueOf(2)}, null);

        if (cursor != null && cursor.moveToFirst()) {
            fragment.musicCheck.setChecked(true);
            ((View)fragment.musicCheck.getTag()).setSelected(true);
        }
        if (cursor != null)
            cursor.close();

        cursor = resolver.query(BackupSetContract.CONTENT_URI,
                new String[] {"_id"},
                "type=?",
                new String[] {String.valueOf(3)}, null);

        if (cursor != null && cursor.moveToFirst()) {
            fragment.appsCheck.setChecked(true);
            ((View)fragment.appsCheck.getTag()).setSelected(true);
        }
        if (cursor != null)
            cursor.close();
    }
}
