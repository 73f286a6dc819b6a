/* Stand-in for the outside library, which cannot be had here: a table, known by its name (XN). */
package jp.ac.tokushima_u.edb;

public class EdbTable {
	final String xn;

	public EdbTable(String xn)
	{
		this.xn = xn;
	}

	/** The stand-in numbers a table by its name, as the data file names no table EIDs. */
	public EdbEID eid()
	{
		return new EdbEID(xn.hashCode() & 0xffffff);
	}
}
