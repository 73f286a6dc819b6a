/* Stand-in for the outside library, which cannot be had here: a text value. */
package jp.ac.tokushima_u.db.utlf.content;

public class UString extends UObject {
	private final String text;

	public UString(String text)
	{
		this.text = text;
	}

	@Override
	public String getText()
	{
		return text;
	}
}
