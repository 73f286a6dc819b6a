/* Stand-in for the outside library, which cannot be had here: a person of the data file (table "person"). */
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTuple;

public class EdbPerson extends EdbTuple {
	public EdbPerson(EDB edb, EdbEID eid, String xn)
	{
		super(edb, eid, xn);
	}

	/** A teacher holds a title at present. */
	public boolean isTeacher()
	{
		for (EdbDatum d : iterable("@.title"))
			if (d.eidIsValid() && d.atPresent()) return true;
		return false;
	}

	/** The id of the person's formed record in the repository. */
	public UTLFId createFormedUTLFId() throws UTLFException
	{
		return new UTLFId("utlf:Form=EdbPerson/"+eid());
	}

	public EdbEID getSex()
	{
		return EdbTC.getFirstValidEID(seek("@.sex"));
	}

	public EdbEID getDegree()
	{
		return EdbTC.getFirstValidEID(seek("@.degree"));
	}

	public EdbEID getTitle(EdbDate from, EdbDate to)
	{
		return eidWithin("@.title", from, to);
	}

	public String getNamePronounce()
	{
		return text(getPrimaryDatum("@.name.pronounce"));
	}

	public String getNameJapanese()
	{
		return text(getPrimaryDatum("@.name"));
	}

	public EdbDate getBirthday()
	{
		EdbDatum d = getPrimaryDatum("@.birthday");
		return d != null ? d.getDate() : null;
	}

	public String getDegreeString()
	{
		return text(getPrimaryDatum("@.degree"));
	}

	/** The @.name sub-field of the degree datum. */
	public String getOfficialNameOfDegreeString()
	{
		EdbDatum d = getPrimaryDatum("@.degree");
		return text(d != null ? EdbTC.getFirstDatum(d.seek("@.name")) : null);
	}

	private static String text(EdbDatum d)
	{
		return d != null ? d.makeCaption(0) : "";
	}
}
