package com.pelralia.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xml.sax.Attributes;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** MT_XmlHandler's row callbacks, parsed namespace-aware as its callers parse. */
public class MT_XmlHandlerTest {
	private static String Rows(String[] _aFields, String _sXml) throws Exception {
		List<String> a = new ArrayList<String>();
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(_sXml.getBytes("UTF-8")), new MT_XmlHandler(null, "row", _aFields) {
			@Override protected void OnStartRow(Attributes _attr) { a.add("start " + _attr.getValue("id")); }
			@Override protected void OnEndRow() { a.add("end " + sValue); }
			@Override protected void OnEndDocument(int _iCount) {}
		});
		return a.toString();
	}

	@Test
	public void aRowWithFieldsStartsWithItsAttributes() throws Exception {
		assertEquals("[start 1, end One]", Rows(new String[] { "name" }, "<list><row id=\"1\"><name>One</name></row></list>"));
	}

	@Test
	public void withoutFieldsEachRowEndsWithItsOwnText() throws Exception {
		assertEquals("[start 1, end One, start 2, end Two]", Rows(null, "<list><row id=\"1\">One</row><row id=\"2\">Two</row></list>"));
	}
}
