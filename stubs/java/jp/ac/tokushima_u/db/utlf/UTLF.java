/* Stand-in for the outside library, which cannot be had here: a UTLF document, saved and loaded as XML. */
package jp.ac.tokushima_u.db.utlf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UInteger;
import jp.ac.tokushima_u.db.utlf.content.UObject;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UReference;
import jp.ac.tokushima_u.db.utlf.content.UString;

/**
 * File format: &lt;utlf&gt;&lt;dict&gt; holding &lt;entry path="a/b"&gt; elements, each with one value
 * element &lt;string&gt;, &lt;integer&gt;, &lt;reference&gt; or a nested &lt;dict&gt;.
 */
public class UTLF {
	private UDict dict = new UDict();

	public UTLF()
	{
	}

	public UTLF(URL url) throws IOException, UTLFException
	{
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			Element d = firstElement(root);
			if (!root.getTagName().equals("utlf") || d == null || !d.getTagName().equals("dict"))
				throw new UTLFException("not a UTLF document: " + url);
			dict = readDict(d);
		} catch (ParserConfigurationException | SAXException ex) {
			throw new UTLFException(url + ": " + ex.getMessage());
		}
	}

	public UDict getContentDict() throws UTLFException
	{
		return dict;
	}

	public void setContent(UTLFContent c)
	{
		dict = c.dict;
	}

	/** UDict.getText() gives the dict's entries in the XML form read back by UTLF(URL). */
	public void save(File f) throws IOException, UTLFException
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<utlf>\n" + dict.getText() + "</utlf>\n";
		Files.writeString(f.toPath(), xml, StandardCharsets.UTF_8);
	}

	private static Element firstElement(Node n)
	{
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element e) return e;
		return null;
	}

	private static UDict readDict(Element d) throws UTLFException
	{
		UDict dict = new UDict();
		for (Node c = d.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element e)) continue;
			Element v = firstElement(e);
			if (!e.getTagName().equals("entry") || v == null) throw new UTLFException("bad entry <" + e.getTagName() + ">");
			dict.addNodeObject(new UPath(e.getAttribute("path")), readValue(v));
		}
		return dict;
	}

	private static UObject readValue(Element v) throws UTLFException
	{
		String t = v.getTextContent();
		switch (v.getTagName()) {
		case "dict": return readDict(v);
		case "string": return new UString(t);
		case "reference": return new UReference(t);
		case "integer":
			try {
				return new UInteger(Integer.parseInt(t.trim()));
			} catch (NumberFormatException ex) {
				throw new UTLFException("bad integer: " + t);
			}
		default: throw new UTLFException("unknown value <" + v.getTagName() + ">");
		}
	}
}
