package utilities;

import androidx.core.content.FileProvider;

/**
 * Declares no members; all behaviour comes from FileProvider.
 */
public class TVFFileProvider extends FileProvider {
}
