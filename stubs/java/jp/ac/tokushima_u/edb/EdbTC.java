/* Stand-in for the outside library, which cannot be had here: the datums of one column, in data order. */
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.List;

public class EdbTC {
	final List<EdbDatum> datums = new ArrayList<>();

	public static EdbEID getFirstValidEID(EdbTC tc)
	{
		if (tc != null) {
			for (EdbDatum d : tc.datums)
				if (d.eidIsValid()) return d.eid();
		}
		return EdbEID.NULL;
	}

	public static EdbDatum getFirstDatum(EdbTC tc)
	{
		return tc == null ? null : tc.getFirstDatum();
	}

	public EdbDatum getFirstDatum()
	{
		return datums.isEmpty() ? null : datums.get(0);
	}
}
