/* Stand-in for the outside library, which cannot be had here: reads UTLF documents kept in a local folder. */
package jp.ac.tokushima_u.db.utlf.repository;

import java.io.File;
import java.io.IOException;

import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;

public class UTLFRepositoryClient {
	private final File folder;

	public UTLFRepositoryClient(File folder)
	{
		this.folder = folder;
	}

	/** The document stored as &lt;folder&gt;/&lt;local id&gt;.utlf, e.g. utlf:Form=Person/P001 -> Form=Person/P001.utlf; null when absent. */
	public UTLF retrieve(UTLFId id) throws IOException, UTLFException
	{
		File f = new File(folder, id.toString().substring("utlf:".length()) + ".utlf");
		return f.isFile() ? new UTLF(f.toURI().toURL()) : null;
	}
}
