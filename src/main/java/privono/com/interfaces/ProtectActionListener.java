/*
 * Calls the protect fragments make on their host. The show methods switch screens, and the
 * selected methods report one picked item. The three end-of-action-mode methods are split by the
 * kind of list.
 */
package privono.com.interfaces;

import privono.com.ui.activity.ProtectState;

/**
 * Host of the protect screens (ActivityProtect): owns the protect state and shows the lists of
 * what can be backed up.
 */
public interface ProtectActionListener {

    ProtectState getProtectState();

    /** Start was pressed with nothing chosen to back up. */
    void onNothingSelected();

    void showImages();

    void showVideos();

    void showMusic();

    /** The apps row was tapped. */
    void showApps();

    /** The files row was tapped. */
    void showFiles();

    /** A folder under an already selected folder was touched (fromItemClick: row tap, else select all). */
    void handleAncestorSelected(boolean fromItemClick);

    void onImageSelected(String path);

    void onMusicSelected(String path);

    void onVideoSelected(String path);

    /**
     * Apps are identified by package name, while images, music and videos are identified by file
     * path.
     */
    void onAppSelected(String packageName);

    /** The images or files list's action mode ended. */
    void deselectAll();

    /** The music or video list's action mode ended. */
    void onActionModeDestroyed();

    /** The apps list's action mode ended. */
    void onActionModeFinished();
}
