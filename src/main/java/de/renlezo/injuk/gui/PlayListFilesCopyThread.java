/*
 * Copies a playlist's songs into a target folder on a separate thread and shows a progress dialog
 * that can cancel the work. run disables the owner dialog, builds a MusicFilePathsHandler and
 * works out the last song index that fits in the byte budget. It then copies songs in order,
 * checking for a cancel before each copy. A failure at any step goes to the main window's
 * showError and ends the thread.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.gui.ProgressDialog;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PlayList;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class PlayListFilesCopyThread extends Thread {

    private JDialog dialog = null;
    private Injuk injuk = null;
    private PlayList playList = null;
    private File targetDir = null;
    private InjukMainWindow errorHandler = null;
    /**
     * A negative value means no limit; otherwise this is the most bytes the copied songs may add
     * up to.
     */
    private long maxBytes = 0;
    /**
     * When true, only the song at index 0 is copied, while the loop still runs up to the budget's
     * index.
     */
    private boolean firstFileOnly = false;

    public PlayListFilesCopyThread(InjukMainWindow errorHandler, JDialog dialogOfMainWindow, File targetDir, Injuk injuk, PlayList playList, long maxBytes, boolean firstFileOnly) {
        this.dialog = dialogOfMainWindow;
        this.injuk = injuk;
        this.playList = playList;
        this.targetDir = targetDir;
        this.errorHandler = errorHandler;
        this.maxBytes = maxBytes;
        this.firstFileOnly = firstFileOnly;
    }

    /**
     * Adds up file sizes until the total passes maxBytes and returns the index just before that
     * song. For sizes 4, 3 and 5 with maxBytes 8, the totals are 4, 7 and then 12, so it returns
     * 1. If every song fits, min yields size-1. An empty list, or a first song that is already too
     * large, gives -1.
     */
    private int calculateMaxIndex(MusicFilePathsHandler musicFilePathsHandler) throws Exception {
        if (maxBytes < 0) return playList.size() - 1;
        long bytesCount = 0;
        int index = 0;
        for (; index < playList.size(); index++) {
            bytesCount += PlayList.getFileSize(musicFilePathsHandler, playList.getSong(index));
            if (bytesCount > maxBytes)
                return index - 1;
        }
        return Math.min(index, playList.size() - 1);
    }

    @Override
    public final void run() {
        MusicFilePathsHandler musicFilePathsHandler = null;
        dialog.setEnabled(false);
        try {
            musicFilePathsHandler = new MusicFilePathsHandler(injuk);
        }
        catch (Exception ex) {
            errorHandler.showError(new Exception("Could not create MusicFilePathsHandler", ex));
            return;
        }

        int maxIndex;
        try {
            maxIndex  = calculateMaxIndex(musicFilePathsHandler);
        }
        catch (Exception ex) {
            errorHandler.showError(new Exception("Could not calculate maximum file copy index", ex));
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(dialog, "copying files", "copying files", "", 0, maxIndex);
        progressDialog.setDialogVisible(true);


        // With a maxIndex of -1 the loop body never runs, and the "All files copied" message still
        // follows.
        for ( int i = 0; i <= maxIndex; i++) {
            if (i == 0 || !firstFileOnly){
                progressDialog.setProgress(i);
                progressDialog.setProgressText("writing file "+(i+1)+" of "+(maxIndex+1));




                // The check comes before each copy, so a copy already started finishes before a
                // cancel takes effect.
                if (progressDialog.isCancelled()) {
                    JOptionPane.showMessageDialog(dialog, "Process canceled");
                    progressDialog.setDialogVisible(false);
                    return;
                }



                System.out.println("<DB>PlayListFilesCopyThread.java.run:Processing # "+i+"; playList.size()="+playList.size());
                // Offers the processor to other threads between songs.
                yield();



                try {
                    // Passes the song's position i and the playlist's last index.
                    playList.copySong(musicFilePathsHandler, playList.getSong(i), targetDir, i, playList.size()-1);
                }
                catch (Exception ex) {
                    errorHandler.showError(new Exception("Could not copy files to location '"+targetDir.getAbsolutePath()+"'", ex));
                    progressDialog.setDialogVisible(false);
                    return;
                }
            }
        }

        progressDialog.setDialogVisible(false);
        JOptionPane.showMessageDialog(dialog, "All files copied");
    }



}
