/*
 * Holds a report definition as a list of parts, together with its column lines, named parameters,
 * extra connections, value maps, externs and html output switches. ReadXMLFromFile parses a file
 * and hands the root element to ReadXML. ReadXML first empties the collections through deleteAll
 * and then fills every section from its child elements. After loading, GetSQL substitutes the
 * parameters into the data-source text, and TranValueByMaps translates a field's value through the
 * first value map whose field name matches the field's dic. The EmptyHtmlTemplateOf methods clear
 * html templates at report, row or field level.
 */
package qreport123.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The report itself is the list of parts, kept in XML order; that index is the part number used by
 * getPart and FindGroupPart.
 */
public class _Report extends ArrayList<_Part> {
	private static final long serialVersionUID = -1371804783992011818L;
	
	/**
	 * One named connection string, read from the Name and String attributes of an OtherConn/Conn
	 * element.
	 */
	public class Conn {
		public String sName;
		public String sConn;
	}
	
	public class Conns extends ArrayList<Conn> {
		private static final long serialVersionUID = 1L;
			
		/**
		 * Appends in call order; a repeated name is kept as a second entry, not merged.
		 */
		public void AddConn(String sName, String sConn) {
			Conn c = new Conn();
			c.sName = sName;
			c.sConn = sConn;
			this.add(c);
		}
	};

	// status messages shown while exporting
	public class Param4Status {
		private String m_sStatusProcessTemplate = "export [Position]/[RecordCount] ...";
		private String m_sMsgExportingSumLine = "exporting sum line ..."; 
		private String m_sMsgExportingTitleLine = "exporting title line ..."; 
		private String m_sMsgExportingTopLine = "exporting top line ..."; 
		private String m_sMsgReadCountOfRecordset = "read count of recordset ..."; 
		private String m_sMsgExportingBottomLine = "exporting bottom line ..."; 
		
		public String getMsgExportingBottomLine() {
			return m_sMsgExportingBottomLine;
		}
		public void setMsgExportingBottomLine(String msgExportingBottomLine) {
			m_sMsgExportingBottomLine = msgExportingBottomLine;
		}
		public String getMsgExportingSumLine() {
			return m_sMsgExportingSumLine;
		}
		public void setMsgExportingSumLine(String msgExportingSumLine) {
			m_sMsgExportingSumLine = msgExportingSumLine;
		}
		public String getMsgExportingTitleLine() {
			return m_sMsgExportingTitleLine;
		}
		public void setMsgExportingTitleLine(String msgExportingTitleLine) {
			m_sMsgExportingTitleLine = msgExportingTitleLine;
		}
		public String getMsgExportingTopLine() {
			return m_sMsgExportingTopLine;
		}
		public void setMsgExportingTopLine(String msgExportingTopLine) {
			m_sMsgExportingTopLine = msgExportingTopLine;
		}
		public String getMsgReadCountOfRecordset() {
			return m_sMsgReadCountOfRecordset;
		}
		public void setMsgReadCountOfRecordset(String msgReadCountOfRecordset) {
			m_sMsgReadCountOfRecordset = msgReadCountOfRecordset;
		}
		public String getStatusProcessTemplate() {
			return m_sStatusProcessTemplate;
		}
		public void setStatusProcessTemplate(String statusProcessTemplate) {
			m_sStatusProcessTemplate = statusProcessTemplate;
		}
	}
	
	// switches for which attributes are left out of the html output
	public class Param4Html {
		/**
		 * These switches default to false, so those attributes are written unless the XML turns
		 * them off.
		 */
		private boolean m_bNoFontName = false;
		private boolean m_bNoFontSize = false;
		private boolean m_bNoFontColor = false;
		private boolean m_bNoAglin = false;
		private boolean m_bNoVAglin = false;
		private boolean m_bNoBackColor = false;
		private boolean m_bNoWidth = false;
		private boolean m_bNoHeight = false;
		
		/**
		 * These four default to true, and ReadXML changes one only when its element has text.
		 */
		private boolean m_bNoAglinLeft = true;
		private boolean m_bNoVAglinMiddle = true;
		private boolean m_bNoBlackColor = true;
		private boolean m_bNoWhiteBackColor = true;

		public boolean getNoAglin() {
			return m_bNoAglin;
		}

		public void setNoAglin(boolean noAglin) {
			m_bNoAglin = noAglin;
		}

		public boolean getNoAglinLeft() {
			return m_bNoAglinLeft;
		}

		public void setNoAglinLeft(boolean noAglinLeft) {
			m_bNoAglinLeft = noAglinLeft;
		}

		public boolean getNoBackColor() {
			return m_bNoBackColor;
		}

		public void setNoBackColor(boolean noBackColor) {
			m_bNoBackColor = noBackColor;
		}

		public boolean getNoBlackColor() {
			return m_bNoBlackColor;
		}

		public void setNoBlackColor(boolean noBlackColor) {
			m_bNoBlackColor = noBlackColor;
		}

		public boolean getNoFontColor() {
			return m_bNoFontColor;
		}

		public void setNoFontColor(boolean noFontColor) {
			m_bNoFontColor = noFontColor;
		}

		public boolean getNoFontName() {
			return m_bNoFontName;
		}

		public void setNoFontName(boolean noFontName) {
			m_bNoFontName = noFontName;
		}

		public boolean getNoFontSize() {
			return m_bNoFontSize;
		}

		public void setNoFontSize(boolean noFontSize) {
			m_bNoFontSize = noFontSize;
		}

		public boolean getNoHeight() {
			return m_bNoHeight;
		}

		public void setNoHeight(boolean noHeight) {
			m_bNoHeight = noHeight;
		}

		public boolean getNoVAglin() {
			return m_bNoVAglin;
		}

		public void setNoVAglin(boolean noVAglin) {
			m_bNoVAglin = noVAglin;
		}

		public boolean getNoVAglinMiddle() {
			return m_bNoVAglinMiddle;
		}

		public void setNoVAglinMiddle(boolean noVAglinMiddle) {
			m_bNoVAglinMiddle = noVAglinMiddle;
		}

		public boolean getNoWhiteBackColor() {
			return m_bNoWhiteBackColor;
		}

		public void setNoWhiteBackColor(boolean noWhiteBackColor) {
			m_bNoWhiteBackColor = noWhiteBackColor;
		}

		public boolean getNoWidth() {
			return m_bNoWidth;
		}

		public void setNoWidth(boolean noWidth) {
			m_bNoWidth = noWidth;
		}
	};

	private Conns m_conns = null;
	/**
	 * Value maps in XML order; TranValueByMaps scans them front to back and stops at the first
	 * name match.
	 */
	public List<_QMaps> classes = null;
	private ArrayList<Integer> m_HLines = null; // column lines in pixels: column c runs from line c-1 to line c
	/**
	 * Keys are stored without brackets; ReplaceStringByParamter wraps each key in "[" and "]"
	 * before searching.
	 */
	private Map<String, String> m_mapParam = null;
	
	private String m_sTable = ""; // SQL of the data source
	private String m_sHtmlTemplate = "";
	/**
	 * Stays 0 unless the Table element carries a non-empty MaxLen attribute.
	 */
	private int m_nLenLimitedData = 0;
	private boolean m_bFinishWhenNoData = false;
	/**
	 * deleteAll does not reset this flag, so a later ReadXML without OtherParam/WriteGroupToTop
	 * keeps the value from the earlier load.
	 */
	private boolean m_bWriteGroupToTop = true;
	
	public _HExterns m_externs = new _HExterns();
	public Param4Html m_param4Html;
	public Param4Status m_param4Status = new Param4Status();


	/**
	 * Every collection is created here, so the other methods can use them without null checks.
	 */
	public _Report() {
		m_param4Html = new Param4Html();
		m_mapParam = new HashMap<String, String>();
		m_HLines = new ArrayList<Integer>();
		classes = new ArrayList<_QMaps>();
		m_conns = new Conns();
	}
	
	
	public Conns getConns() {
		return m_conns;
	}

	public int getLenLimitedData() {
		return m_nLenLimitedData;
	}
	
	public boolean IsFinishWhenNoData() {
		return m_bFinishWhenNoData;
	}

	public boolean IsWriteGroupToTop() {
		return m_bWriteGroupToTop;
	}
	
	/**
	 * A repeated key replaces the earlier value.
	 */
	public void setParamter(String sKey, String sValue) {
		m_mapParam.put(sKey, sValue);
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public String getPatamter(String sKey) {
		return m_mapParam.get(sKey);
	}
	
	// replaces every "[key]" in the text by the parameter's value
	public String ReplaceStringByParamter(String sValue) {
		// With params {Top: 10}, "select top [Top] *" becomes "select top 10 *"; keys are visited
		// in HashMap order, which is unspecified.
		String sResult = sValue;
		if (m_mapParam != null) {
			String key;
			String value;
			Set<String> key_set = m_mapParam.keySet();
			Iterator<String> it = key_set.iterator();

			while (it.hasNext()) {
				key = it.next();
				// A null value stored with setParamter is inserted as the text "null".
				value = "" + m_mapParam.get(key);

				key = "[" + key + "]";
				sResult = sResult.replace(key, value);
			}
		}

		return sResult;
	}

	public String getTable() {
		return m_sTable;
	}
	
	public void setTable(String table) {
		m_sTable = table;
	}
	
	public int getHLineCount() {
		return m_HLines.size();
	}
	
	/**
	 * An index outside the list gives -1 instead of an exception.
	 */
	public int getHLine(int nLineNo) {
		if (nLineNo < 0) {
			return -1;
		}
		
		if (nLineNo >= m_HLines.size()) {
			return -1;
		}
		
		return m_HLines.get(nLineNo);
	}
	
	public void RemoveAllHLine() {
		m_HLines.clear();
	}
	
	/**
	 * Lines are appended unsorted, so getHLine returns them in insertion order.
	 */
	public void AddHLine(int n) {
		m_HLines.add(n);
	}
	
	/**
	 * Substitutes the parameters on every call and leaves m_sTable unchanged, so later setParamter
	 * calls affect the next result.
	 */
	public String GetSQL() {
		return this.ReplaceStringByParamter(m_sTable);
	}

	// returns the nGroupNo-th group part, or null if there is none
	public _Part FindGroupPart(int nGroupNo) {
		int i, n;
		int j = 0;
		_Part p;

		// j counts group parts only; for parts [other, group, other, group], FindGroupPart(1)
		// returns index 3 and FindGroupPart(2) returns null.
		n = this.size();
		for (i = 0; i < n; i++) {
			p = this.get(i);
			if (p.getType() == _Part.enumPosType.enumPosGroup) {
				if (nGroupNo == j) {
					return p;
				}
				j++;
			}
		}

		return null;
	}
	
	// translates the value through the first map whose field name matches the field's dic
	public String TranValueByMaps(_Field pField, String	sValue) {
		String sResult = sValue;
		_QMaps pMap;
		int nTotalMap;
		int nMapNo;
		
		if (pField == null) {
			return sResult;
		}
		
		// A field without a dic is returned untranslated.
		if (pField.getDic().length() == 0) {
			return sResult;
		}
		
		nTotalMap = classes.size();
		for (nMapNo = 0; nMapNo < nTotalMap; nMapNo++) {
			pMap = classes.get(nMapNo);
			// Field names are compared case-insensitively.
			if (!pMap.getFieldName().equalsIgnoreCase(pField.getDic())) {
				continue;
			}
			// Only the first matching map counts: when it has no entries, the value is returned
			// unchanged and later maps with the same name are never tried.
			if (pMap.size() > 0) { 
				return pMap.getValue(sResult);
			}
				
			break;
		}
				
		return sResult;
	}
		
	// the widest horizontal line position
	public int BodyWidth() {
		// Starting at 0 means an empty line list gives width 0.
		int nWidth = 0;
		int nTotalHLine;
		int nHLineNo;
				
		nTotalHLine = this.getHLineCount();
		for (nHLineNo = 0; nHLineNo < nTotalHLine; nHLineNo++) {
			nWidth = _common.Max(nWidth, this.getHLine(nHLineNo));
		}
				
		return nWidth;
	}

	
	public int getPartCount() {
		return this.size();
	}

	public _Part getPart(int nPartNo) {
		// Out-of-range numbers give null, so callers must check the result.
		if(nPartNo < 0) return null;
		if (nPartNo >= size())
			return null;

		return this.get(nPartNo);
	}
	
	
	public boolean ReadXMLFromFile(String sPath) {
		boolean bResult = true;

		// Any exception, whether from parsing or from inside ReadXML, ends here and turns into a
		// false result. A failed parse leaves the previous content untouched, while a failure
		// partway through ReadXML leaves the report partly filled.
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			// DocumentBuilder.parse(String) treats the argument as a URI.
			Document doc = builder.parse(sPath);
			Element root = doc.getDocumentElement();

			ReadXML(root);
		} catch (Exception e) {

			System.out.println("Error when open XML file.(" + sPath + ")");
			e.printStackTrace();
			bResult = false;
		}

		return bResult;
	}
	
	private void deleteAll() {
		clear();
		m_HLines.clear();
		m_mapParam.clear();
		m_sTable = "";
		classes.clear();
		m_conns.clear();
	}

	public boolean ReadXML(Node nodeRoot) {

		// The report is cleared before the null check, so a null root leaves the parts, lines,
		// parameters, table, maps and connections empty and returns false.
		deleteAll();

		if (nodeRoot == null)
			return false;

		Element rootElement = (Element) nodeRoot; // Get root element
		if (rootElement == null)
			return false;
		
		
		//==== other parameters ====
		Node nodeOption = _common.getChildNode(rootElement, "OtherParam");
		if (nodeOption != null) {
			String sWriteToTop = _common.getChildValue((Element) nodeOption, "WriteGroupToTop");
			if (sWriteToTop.length() > 0) {
				// Any value above 0 turns it on; 0 or a negative number turns it off.
				m_bWriteGroupToTop = _common.String2Integer(sWriteToTop) > 0;
			}
		}
		
		//==== other connections ====
		Node nodeConns = _common.getChildNode(rootElement, "OtherConn");
		if (nodeConns != null) {
			NodeList ConnList = nodeConns.getChildNodes();
			if (ConnList != null) {
				// Only children named Conn, in any case, are read; text and other nodes between
				// them are skipped by the name check.
				for (int i = 0; i < ConnList.getLength(); i++) {
					Node nodeConn = ConnList.item(i);
					
					if (nodeConn.getNodeName().equalsIgnoreCase("Conn")) {
						Element element = (Element) nodeConn;
						// Element.getAttribute returns an empty string for an absent attribute, so
						// a missing Name or String is stored as "".
						String sName = element.getAttribute("Name");
						String sConn = element.getAttribute("String");
						m_conns.AddConn(sName, sConn);
					}
				}
			}
		}

		// table is taken from the child node, else the attribute, else the SQL node
		m_sTable = _common.getChildValue(rootElement, "Table");
		if (m_sTable.length() == 0)
			m_sTable = _common.getAttribString(rootElement, "Table");
		if (m_sTable.length() == 0)
			m_sTable = _common.getChildValue(rootElement, "SQL");
		
		Node nodeTable = _common.getChildNode(rootElement, "Table");
		String sMaxLen = _common.getAttribString(nodeTable, "MaxLen");
		String sFinished = _common.getAttribString(nodeTable, "FinishWhenNoData");
		
		// Reset before reading so a limit from an earlier load cannot carry over.
		m_nLenLimitedData = 0;
		if (sMaxLen != null && sMaxLen.length() > 0) {
			m_nLenLimitedData = _common.String2Integer(sMaxLen);
		}
		
		m_bFinishWhenNoData = false;
		// Only the text "true", in any case, sets the flag; every other value leaves it false.
		if (sFinished.equalsIgnoreCase("true")) {
			m_bFinishWhenNoData = true;
		}
		
		m_sHtmlTemplate = _common.getChildValue(rootElement, "HtmlTemplate");
		
		String sHLine = _common.getChildValue(rootElement, "HLine");
		if (sHLine.length() == 0)
			sHLine = _common.getAttribString(rootElement, "HLine");
		// Column lines come as comma-separated pixels: "0,120,240" adds three lines.
		// StringTokenizer already drops empty pieces, so "0,,120" yields two.
		StringTokenizer t1 = new StringTokenizer(sHLine, ",");
		while (t1.hasMoreElements()) {
			String s = t1.nextElement().toString();
			if (s.length() == 0)
				continue;
			int x = _common.String2Integer(s);
			m_HLines.add(x);
		}

		Node nodeParams = _common.getChildNode(rootElement, "Params");
		if (nodeParams != null) {
			NodeList paramsList = nodeParams.getChildNodes();
			if (paramsList != null) {
				for (int i = 0; i < paramsList.getLength(); i++) {
					Node nodeParam = paramsList.item(i);
					
					// A repeated Key overwrites the earlier Param through setParamter, so the last
					// one wins.
					if (nodeParam.getNodeName().equalsIgnoreCase("Param")) {
						Element element = (Element) nodeParam;
						String sKey = element.getAttribute("Key");
						String sValue = element.getAttribute("Value");
						
						setParamter(sKey, sValue);
					}
				}
			}
		}

		Node nodeParts = _common.getChildNode(rootElement, "Parts");

		if (nodeParts != null) {
			NodeList partList = nodeParts.getChildNodes();
			if (partList != null) {
				int nTotalPart = partList.getLength();
				for (int i = 0; i < nTotalPart; i++) {
					Node nodePart = partList.item(i);
					
					if (nodePart.getNodeName().equalsIgnoreCase("Part")) {
						// Each part is appended before it reads its own XML, keeping parts in
						// document order.
						_Part part = new _Part();
						this.add(part);
						part.ReadXML(partList.item(i));
					}
				}
			}
		}
		
		// value maps
		Node nodeClasses = _common.getChildNode(rootElement, "Classes");
		if (nodeClasses != null) {
			NodeList classList = nodeClasses.getChildNodes();
			if (classList != null) {
				int i;
				_QMaps mymaps;
				for (i = 0; i < classList.getLength(); i++) {
					Node nodeClass = classList.item(i);
					
					if (nodeClass.getNodeName().equalsIgnoreCase("Class")) {
						mymaps = new _QMaps();
						this.classes.add(mymaps);
						Element element = (Element) classList.item(i);
						String sFieldName = element.getAttribute("FieldName");
						String sSQL = element.getAttribute("SQL");
						String sDataSource = element.getAttribute("DataSource");
						String sType = element.getAttribute("Type");
						
						mymaps.setFieldName(sFieldName);
						mymaps.setSQL(sSQL);
						mymaps.setDataSource(sDataSource);
						
						// The comparison with "FieldName" is case-sensitive. This type takes Start
						// and End counts, and its SQL is cleared so it can never be taken for an
						// SQL map.
						if (sType != null && sType.equals("FieldName")) {
							mymaps.setType(2);
							mymaps.setDelLenAtStartFieldDic(_common.String2Integer(element.getAttribute("Start")));
							mymaps.setDelLenAtEndFieldDic(_common.String2Integer(element.getAttribute("End")));
							
							mymaps.setSQL("");
						} else {
							if ((mymaps.getSQL() == null) || (mymaps.getSQL().length() == 0)) { // no SQL: natural map
								mymaps.setType(0);
								
								// Only Map children with Key and Value attributes fill a natural
								// map; other children are ignored.
								NodeList m = element.getChildNodes();
								if (m != null) {
									Element e;
									for (int j = 0; j < m.getLength(); j++) {
										Node nodeMapItem = m.item(j);
										if (nodeMapItem.getNodeName().equalsIgnoreCase("Map")) {								
											e = (Element) nodeMapItem;
											if (e != null) {
												String sKey = _common.getAttribString(e, "Key");
												String sValue = _common.getAttribString(e, "Value");
												mymaps.setValue(sKey, sValue);
											}		
										}
									}
								}
							} else // SQL map
								mymaps.setType(1);
						}
					}
				}
			}
		}

		// Externs are cleared here rather than in deleteAll, so a ReadXML that returns early on a
		// null root keeps the old externs.
		m_externs.deleteAll();
		Node pNodeHExterns = _common.getChildNode(rootElement, "HExterns");

		if (pNodeHExterns != null) {
			NodeList externList = pNodeHExterns.getChildNodes();
			if (externList != null) {
				_HExtern p;
				for (int i = 0; i < externList.getLength(); i++) {
					Node pNodeHExtern = externList.item(i);
					
					if (pNodeHExtern.getNodeName().equalsIgnoreCase("HExtern")) {
						Element element = (Element) pNodeHExtern;
						p = new _HExtern();
						m_externs.add(p);
						p.sDic = _common.getChildValue(element, "Dic");
						p.nLeft = _common.String2Integer(_common.getChildValue(element, "Left"));
						p.nRight = _common.String2Integer(_common.getChildValue(element, "Right"));
					}
				}
			}
		}
		
		// Sorted only once, after every extern has been added.
		m_externs.Sort();
		
		String s;
		
		// html output switches
		Node htmlParam = _common.getChildNode(rootElement, "ParamOfHtml");
		s = _common.getChildValue((Element) htmlParam, "NoFontName");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoFontName = _common.FindString(s, "true"); 
		}
		s = _common.getChildValue((Element) htmlParam, "NoFontSize");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoFontSize = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoFontColor");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoFontColor = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoAglin");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoAglin = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoVAglin");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoVAglin = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoBackColor");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoBackColor = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoWidth");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoWidth = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoHeight");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoHeight = _common.FindString(s, "true");
		}

		s = _common.getChildValue((Element) htmlParam, "NoAglinLeft");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoAglinLeft = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoVAglinMiddle");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoVAglinMiddle = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoBlackColor");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoBlackColor = _common.FindString(s, "true");
		}
		s = _common.getChildValue((Element) htmlParam, "NoWhiteBackColor");
		if (s.length() > 0) {
			this.m_param4Html.m_bNoWhiteBackColor = _common.FindString(s, "true");
		}

		return true;
	}
	
	public String getHtmlTemplate() {
		return m_sHtmlTemplate;
	}

	public void setHtmlTemplate(String htmlTemplate) {
		m_sHtmlTemplate = htmlTemplate;
	}
	
	/**
	 * Clears only the report-level template; the Tr and Td variants clear the per-part and
	 * per-field templates.
	 */
	public void EmptyHtmlTemplateOfTable() {
		m_sHtmlTemplate = "";
	}
	
	public void EmptyHtmlTemplateOfTr() {
		// Each part holds one row template per vertical line, indexed 0 to getVLineCount() - 1,
		// and every one is blanked.
		int nTotalPart = this.getPartCount();
		int nPartNo;
		_Part part;
		int nTotalTr;
		int nTrNo;		
		
		for (nPartNo = 0; nPartNo < nTotalPart; nPartNo++) {
			part = getPart(nPartNo);
			
			nTotalTr = part.getVLineCount();
			for (nTrNo = 0; nTrNo < nTotalTr; nTrNo++) {
				part.setHtmlTemplate(nTrNo, "");
			}
		}
	}
	
	public void EmptyHtmlTemplateOfTd() {
		// Blanks the template of every field in every part; the row and report templates are left
		// unchanged.
		int nTotalPart = this.getPartCount();
		int nPartNo;
		_Part part;
		int nTotalField;
		int nFieldNo;
		_Field field;
		
		for (nPartNo = 0; nPartNo < nTotalPart; nPartNo++) {
			part = getPart(nPartNo);
			
			nTotalField = part.getFieldCount();
			for (nFieldNo = 0; nFieldNo < nTotalField; nFieldNo++) {
				field = part.getField(nFieldNo);
				field.setHtmlTemplate("");
			}
		}
	}
}
