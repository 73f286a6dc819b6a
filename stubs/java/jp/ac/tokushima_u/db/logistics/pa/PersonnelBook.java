/* Stand-in for the outside library, which cannot be had here: paths inside a personnel record. */
package jp.ac.tokushima_u.db.logistics.pa;

import jp.ac.tokushima_u.db.utlf.content.UPath;

public class PersonnelBook {
	/** Path of the sex text inside a personnel record "utlf:Form=Person/&lt;pid&gt;". */
	public static final UPath Path_Sex = new UPath("Sex");

	private PersonnelBook()
	{
	}
}
