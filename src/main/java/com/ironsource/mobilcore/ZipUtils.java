/*
 * Extracts a zip stream into a folder and returns whether any file was written. Directory entries
 * are skipped, and any entry whose canonical path lands outside the folder aborts the extraction
 * with an IOException.
 */
package com.ironsource.mobilcore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ZipUtils {
	// Unzips the stream into the folder; true when files were extracted
	static boolean unzip(InputStream stream, String folder) throws IOException {
		boolean extracted = false;
		// The trailing separator keeps a sibling such as folder-x from passing the prefix check
		// meant for folder.
		String root = new File(folder).getCanonicalPath() + File.separator;
		try (ZipInputStream zip = new ZipInputStream(stream)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory())
					continue;
				if (!file.getCanonicalPath().startsWith(root))
					throw new IOException("Entry outside folder: " + entry.getName());
				// Entries in nested paths need their parent directories, because directory entries
				// themselves are skipped above.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					zip.transferTo(out);
				}
				extracted = true;
			}
		}
		return extracted;
	}
}
