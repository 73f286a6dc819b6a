/* Stand-in for the outside library, which cannot be had here: opens the repository named by the "utlf.repository" property. */
package jp.ac.tokushima_u.db.logistics;

import java.io.File;

import jp.ac.tokushima_u.db.utlf.repository.UTLFRepositoryClient;

public class Logistics {
	private Logistics()
	{
	}

	/** A client over the folder named by the system property "utlf.repository"; null when it is unset. */
	public static UTLFRepositoryClient createRepositoryClient()
	{
		String dir = System.getProperty("utlf.repository");
		return dir == null ? null : new UTLFRepositoryClient(new File(dir));
	}

	/** The arguments select nothing here: there is only the one local repository. */
	public static UTLFRepositoryClient createRepositoryClient(boolean special, boolean second)
	{
		return createRepositoryClient();
	}
}
