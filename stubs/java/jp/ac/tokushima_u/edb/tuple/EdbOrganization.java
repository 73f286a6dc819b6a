/* Stand-in for the outside library, which cannot be had here: an organization of the data file (table "organization"). */
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTuple;

public class EdbOrganization extends EdbTuple {
	public EdbOrganization(EDB edb, EdbEID eid, String xn)
	{
		super(edb, eid, xn);
	}

	/** The @.member datums: persons and child organizations. */
	public Iterable<EdbDatum> members()
	{
		return iterable("@.member");
	}
}
