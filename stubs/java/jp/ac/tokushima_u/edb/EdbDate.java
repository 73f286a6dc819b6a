/* Stand-in for the outside library, which cannot be had here: a date held as yyyymmdd (day 0 and 99 allowed). */
package jp.ac.tokushima_u.edb;

public class EdbDate implements Comparable<EdbDate> {
	private final int ymd;

	public static int YMD(int y, int m, int d)
	{
		return y*10000 + m*100 + d;
	}

	public EdbDate(int yyyymmdd)
	{
		ymd = yyyymmdd;
	}

	public EdbDate(int y, int m, int d)
	{
		this(YMD(y, m, d));
	}

	public int intValue()
	{
		return ymd;
	}

	public int year()
	{
		return ymd/10000;
	}

	public int month()
	{
		return ymd/100%100;
	}

	public int day()
	{
		return ymd%100;
	}

	@Override
	public int compareTo(EdbDate o)
	{
		return Integer.compare(ymd, o.ymd);
	}

	@Override
	public String toString()
	{
		return String.format("%04d-%02d-%02d", year(), month(), day());
	}

	public String toADString()
	{
		return year()+"年"+month()+"月"+day()+"日";
	}

	public String toADYMString()
	{
		return year()+"年"+month()+"月";
	}
}
