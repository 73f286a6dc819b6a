/* Stand-in for the outside library, which cannot be had here: an integer value. */
package jp.ac.tokushima_u.db.utlf.content;

public class UInteger extends UObject {
	private final int value;

	public UInteger(int value)
	{
		this.value = value;
	}

	@Override
	public String getText()
	{
		return Integer.toString(value);
	}
}
