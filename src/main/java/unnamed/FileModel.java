/*
 * Holds the current file for one frame and answers path queries and opens streams on it. Filters
 * go into a list, and they are also pushed into the chooser once it exists; getChooser builds the
 * chooser lazily from that list. chooseFile opens the chooser at the current file, or at the
 * shared Main.currentDir when no file is set. The directory the user ends in is written back to
 * Main.currentDir whether or not they approve. While no file is set, the queries return "", null
 * or false, and the stream openers return null.
 */
package unnamed;

import com.talvitec.gui.Main;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class FileModel extends Observable {
    private File file;
    private JFileChooser chooser;
    private Frame frame;
    private Vector filters = new Vector();
    
    public FileModel(Frame frame, String name) {
        this.frame = frame;
    }
    
    public final void addFilter(FileFilter filter) {
        if (chooser != null) {
            chooser.addChoosableFileFilter(filter);
            // The filter added most recently becomes the selected one, which is the same choice
            // getChooser makes when it builds the chooser later.
            chooser.setFileFilter(filter);
        }
        filters.addElement(filter);
    }
    
    public final String getFileName() {
        return (file == null) ? "" : file.getName();
    }
    
    public final JFileChooser getChooser() {
        if (chooser == null) {
            chooser = new JFileChooser();
            for (int i = 0; i < filters.size(); i++) {
                chooser.addChoosableFileFilter((FileFilter)filters.elementAt(i));
            }
            // At least one filter must be added first: with an empty list this is elementAt(-1),
            // which throws ArrayIndexOutOfBoundsException.
            chooser.setFileFilter((FileFilter)filters.elementAt(filters.size() - 1));
        }
        return chooser;
    }
    
    /**
     * Unlike getPath and getFileName, this returns null rather than "" when no file is set, so
     * toString then shows "dir:null".
     */
    public final String getDirectory() { return (file == null) ? null : file.getParent(); }
    
    public final String getPath() { return (file == null) ? "" : file.getPath(); }
    
    public final boolean exists() { return (file != null && file.exists()) ? true : false; }
    
    public final void setFile(String dir, String file) { this.file = new File(dir, file); }
    
    public final void setFile(String src) { file = (src == null) ? null : new File(src); }
    
    public final void clearFile() { file = null; }
    
    public final boolean chooseFile(String button) {
        JFileChooser fc = getChooser();
        // If the current file is not a directory, JFileChooser uses its parent, so the dialog
        // opens in the folder of the last file.
        fc.setCurrentDirectory((file == null) ? new File(Main.currentDir) : file);
        if (fc.showDialog(frame, button) == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            // Main.currentDir is updated on both the approve and the cancel paths, so the next
            // chooser without a file opens where the user left off.
            Main.currentDir = fc.getCurrentDirectory().getAbsolutePath();
            return true;
        }
        Main.currentDir = fc.getCurrentDirectory().getAbsolutePath();
        return false;
    }
    
    public final FileInputStream openInputStream() throws FileNotFoundException {
        // Gives null instead of throwing when no file is set, so callers must check the result
        // before reading.
        return (file == null) ? null : new FileInputStream(file);
    }
    
    public final FileOutputStream openOutputStream() throws FileNotFoundException, IOException {
        return (file == null) ? null : new FileOutputStream(file);
    }
    
    public final boolean isFile() { return (file != null && file.isFile()) ? true : false; }
    
    public final boolean canWrite() { return (file != null && file.canWrite()) ? true : false; }
    
    public final String toString() {
        String str;
        str = getClass().getName() + "[name:" + getFileName();
        str += ",dir:" + getDirectory();
        str += ",frame:" + frame;
        str += "]"; return str;
    }
}
