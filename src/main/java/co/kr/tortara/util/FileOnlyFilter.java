/*
 * FileFilter that accepts a path only when it is a regular file, so listFiles with it skips
 * directories.
 */
package co.kr.tortara.util;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    private StorageCache mOuter;

    FileOnlyFilter(StorageCache outer) {
        mOuter = outer;
    }

    @Override
    public final boolean accept(File path)
    {
        return path.isFile();
    }
}
