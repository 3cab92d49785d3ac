package kz.fentabex.egov.mgov.fragment;

/**
 * File chooser started from the activation screens. It lists the ".p12" files as FileChooser does
 * and returns the picked file's path under "FilePath".
 */
public class FileChooserActivation extends FileChooser {
}
