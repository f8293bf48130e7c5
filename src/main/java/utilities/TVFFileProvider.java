package utilities;

import unnamed.FileProviderHelper;

/**
 * Declares no members; all behaviour comes from FileProviderHelper.
 */
public class TVFFileProvider extends FileProviderHelper {
}
