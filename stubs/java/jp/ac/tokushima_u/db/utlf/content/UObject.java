/* Stand-in for the outside library, which cannot be had here: base of the values held in a dict. */
package jp.ac.tokushima_u.db.utlf.content;

public abstract class UObject {
	UObject()
	{
	}

	public abstract String getText();
}
