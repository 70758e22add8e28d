package com.pelralia.lib;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract SAX handler. Elements named sRowID are rows, and fields and headers are matched by
 * local name against a_Fields and a_Headers. When both arrays are null, only row start and row end
 * callbacks fire.
 */
public abstract class MT_XmlHandler extends DefaultHandler {
	protected boolean
		bHeaderStart,
		bRowStart;
	
	protected int
		iFieldIndex,
		iHeaderIndex;
	protected List<Object>
		aData;
	protected Object
		data;
	protected String
		sRowID,
		sValue;
	protected String[]
		a_Fields,
		a_Headers;
	
	public MT_XmlHandler(String[] _aHeaders, String _sRowID, String[] _aFields) {
		a_Headers = _aHeaders;
		sRowID = _sRowID;
		a_Fields = _aFields;
		
		aData = new ArrayList<Object>();
	}
	
	/**
	 * EVENT: To receive the tag value  
	 */
	public void characters(char[] _caData, int _iStart, int _iLength) {
		try {
			// SAX may deliver one text node in several chunks, so chunks are appended. sValue is
			// cleared when a listed field or header opens, or a row when both lists are null.
			if (_caData != null && _iLength > 0)
				sValue += String.valueOf(_caData, _iStart, _iLength);
		} catch (IndexOutOfBoundsException _e) {
    		_e.printStackTrace();  	
    	} catch (NullPointerException _e) {
    		_e.printStackTrace();  	
    	}
	}
	
	/**
	 * EVENT: Signals the end of the current document
	 */
	@Override
	public void endDocument() {
		int iCount = aData.size();
		
		// A document with no collected rows goes to OnDocumentEmpty, which by default reports a
		// count of 0.
		if (iCount > 0)
			OnEndDocument(iCount);
		else
			OnDocumentEmpty();
	}
	
	/**
	 * EVENT: Signals the end of an element
	 */
	@Override
	public void endElement(String _sUri, String _sLocalName, String _sQualifiedName) {
		if (bRowStart) {
			// A row's end is checked before field names and resets iFieldIndex, so no field end is
			// reported after the row closes.
			if (_sLocalName.compareTo(sRowID) == 0) {
				bRowStart = false;
				iFieldIndex = -1;
				OnEndRow();
			} else if (iFieldIndex >= 0 && _sLocalName.compareTo(a_Fields[iFieldIndex]) == 0)
				OnEndField();
		} else if (bHeaderStart) {
			if (iHeaderIndex >= 0 && _sLocalName.compareTo(a_Headers[iHeaderIndex]) == 0) {
				bHeaderStart = false;
				OnEndHeader();
				iHeaderIndex = -1;
			}
		} else if (a_Headers == null && a_Fields == null && _sLocalName.compareTo(sRowID) == 0)
			OnEndRow();
	}
	
	/**
	 * EVENT: Receive notification of the start of a document
	 */
	@Override
	public void startDocument() {
		bHeaderStart = false;
		iHeaderIndex = -1;
		bRowStart = false;
		iFieldIndex = -1;
		
		OnStartDocument();
	}
	
	/**
	 * EVENT: signals the start of an element 
	 */
	public void startElement(String _sUri, String _sLocalName, String _sQualifiedName, Attributes _attr) {
		if (a_Headers == null && a_Fields == null) {
			if (_sLocalName.compareTo(sRowID) == 0) {
				sValue = "";
				OnStartRow(_attr);
			}

			return;
		}
		
		if (bRowStart) {
			// Reset before searching, so a child element not in a_Fields leaves iFieldIndex at -1.
			iFieldIndex = -1;
			for (int i = 0; i < a_Fields.length; i++) {
				if (_sLocalName.compareTo(a_Fields[i]) == 0) {
					iFieldIndex = i;
					sValue = "";
					return;
				}
			}
			
			return;
		}
		
		// data is set in OnStartDocument. If a subclass overrides that without setting data, every
		// header and row start is ignored.
		if (data == null)
			return;
		
		if (a_Fields != null && _sLocalName.compareTo(sRowID) == 0) {
			bHeaderStart = false;
			bRowStart = true;
			OnStartRow(_attr);
		} else if (a_Headers != null) {
			iHeaderIndex = -1;
			for (int i = 0; i < a_Headers.length; i++) {
				if (_sLocalName.compareTo(a_Headers[i]) == 0) {
					bHeaderStart = true;
					iHeaderIndex = i;
					sValue = "";
					return;
				}
			}
		}
	}
	
	protected void OnDocumentEmpty() {
		OnEndDocument(0);
	}
	
	protected void OnEndField() {}
	protected void OnEndHeader() {}
	protected void OnEndRow() {}
	protected abstract void OnEndDocument(int _iCount);
	
	protected void OnStartDocument() {
		data = new Object();
	}
	
	protected void OnStartRow(Attributes _attr) {}
}
