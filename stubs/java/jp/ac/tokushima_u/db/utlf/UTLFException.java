/* Stand-in for the outside library, which cannot be had here: error in a UTLF document or id. */
package jp.ac.tokushima_u.db.utlf;

public class UTLFException extends Exception {
	public UTLFException(String msg)
	{
		super(msg);
	}
}
