/* Stand-in for the outside library, which cannot be had here: opens a local file. */
package jp.ac.tokushima_u.edb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EdbFile {
	public static InputStream openForRead(File f) throws IOException
	{
		return new FileInputStream(f);
	}
}
