/*
 * Holds one report cell's grid position, border widths, font, colours and type as read from an XML
 * element, and renders the cell as an HTML table cell. ReadXML fills the fields, for most
 * properties trying a child element first and a same-named attribute only when that comes back
 * empty; Rect and LineWidth are parsed from comma lists. MakeHTML picks the cell's own
 * HtmlTemplate or the built-in TD template from getHTMLTemplate0, then MakeHTMLFromTemplate
 * replaces the bracketed placeholders with spans, pixel sizes taken from the report's and part's
 * line positions, alignment, font and colours. The result is cached in m_sHtmlTempValue, so fields
 * should be set before the first MakeHTML call.
 */
package qreport123.com;

import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class _Field {
	/**
	 * Cell kinds; String2FieldType maps the Type attribute text onto these, falling back to
	 * enumFieldText.
	 */
	public enum enumFieldType{
		enumFieldText, 
		enumFieldField, 
		enumFieldSQL,
		enumFieldSumChild,
		enumFieldAverageChild,
		enumFieldMaxChild,
		enumFieldMinChild,
		enumFieldFieldID, 
		enumFieldNumber, 
		enumFieldExternKeyName,
		enumFieldExternKeyNameFieldValue,
		enumFieldExternKeyValue,
		enumFieldExternKeyValueFieldValue,
		enumFieldExpression
	};
	
	static int MargenAll = 1;
	static int MargenSame = 2;
	
	//Properties. 자신의 속성값
	private String   m_sText = "";	      //셀의 문자열 표기값
	/**
	 * Grid bounds are 1-based and inclusive, so a cell on a single column has m_nLeft equal to
	 * m_nRight; getHTMLTemplate1 and getPixWidth rely on this.
	 */
	private int      m_nLeft = 0;	      //왼쪽 열번호
	private int      m_nTop = 0;	      //윗쪽 행번호
	private int      m_nRight = 0;	      //오른쪽 열번호
	private int      m_nBottom = 0;       //아래쪽 행번호
	
	private int      m_nLeftWidth = 0;	  //왼쪽 Line 두께
	private int      m_nTopWidth = 0;	  //윗쪽 Line 두께
	private int      m_nRightWidth = 0;	  //오른쪽 Line 두께
	private int      m_nBottomWidth = 0;  //아래쪽 Line 두께
	/**
	 * Colours are kept as text with a 0X or 0x prefix; the colour getters strip that prefix and
	 * MakeHTMLFromTemplate turns it into "#".
	 */
	private String   m_sFontColor = "0X000000";
	private String   m_sBackColor = "0XFFFFFF";
	private enumFieldType m_nType = enumFieldType.enumFieldText;	
	private String   m_sFontName = "";
	private String   m_sDic = "";
	private String   m_sHtmlTemplate = "";
	/**
	 * Cached HTML from MakeHTML; while it is non-empty MakeHTML returns it unchanged, so
	 * setHtmlTempValue("") is the way to force a rebuild.
	 */
	private String   m_sHtmlTempValue = "";
	private String   m_sAlign = "";
	/**
	 * Restored to "--" by ReadXML whenever the XML gives no Dot value.
	 */
	private String   m_sDot = "--";
	/**
	 * Kept positive and non-zero by ReadXML, which turns negatives into their absolute value and 0
	 * into 12.
	 */
	private int      m_nFontSize = 12;
	private boolean  m_bBold = false;
	private String	 m_sHExtern = "";
	private int      m_nVExtern = 0;   //영속장 사용하는 Filed 인가?
	private String m_sDataSource = "";  //해당 셀이 사용하는 데이터 소스이다. 기본값은 '' 이다.
	
	public void setHtmlTempValue(String sHtml)
	{
		m_sHtmlTempValue = sHtml;
	}

	public String getHExternDic()
	{
		return m_sHExtern;
	}

	/**
	 * Copies this cell's settings into pSetting, including the cached HTML in m_sHtmlTempValue, so
	 * the copy's MakeHTML returns the same string until its cache is cleared.
	 */
	public void Clone(_Field pSetting)
	{
		pSetting.m_sText = m_sText;
		pSetting.m_nLeft = m_nLeft;
		pSetting.m_nTop = m_nTop;
		pSetting.m_nRight = m_nRight;
		pSetting.m_nBottom = m_nBottom;
		pSetting.m_nLeftWidth = m_nLeftWidth;
		pSetting.m_nTopWidth = m_nTopWidth;
		pSetting.m_nRightWidth = m_nRightWidth;
		pSetting.m_nBottomWidth = m_nBottomWidth;
		pSetting.m_sFontColor = m_sFontColor;
		pSetting.m_sBackColor = m_sBackColor;
		pSetting.m_nType = m_nType;
		pSetting.m_sFontName = m_sFontName;
		pSetting.m_sDic = m_sDic;
		pSetting.m_sHtmlTemplate = m_sHtmlTemplate;
		pSetting.m_sHtmlTempValue = m_sHtmlTempValue;
		pSetting.m_sAlign = m_sAlign;
		pSetting.m_sDot = m_sDot;
		pSetting.m_nFontSize = m_nFontSize;
		pSetting.m_bBold = m_bBold;
		pSetting.m_sHExtern = m_sHExtern ;
		pSetting.m_nVExtern = m_nVExtern ;
	}
	
	/**
	 * Returns false only for a null node; missing children and attributes leave empty strings or
	 * zeros, which the later checks turn into defaults such as 12 for font size and "--" for Dot.
	 */
	public boolean ReadXML(Node nodeXML){
		if(nodeXML == null) return false;
		
		Element pElement = (Element)nodeXML;
		if(pElement == null) return false;
		
		m_sText = _common.getChildValue(pElement, "Text");
		if(m_sText.length() == 0){
			m_sText = _common.getAttribString(pElement, "Text");
		}
		
		m_sFontName = _common.getChildValue(pElement, "FontName");
		if(m_sFontName.length() == 0){
			m_sFontName = _common.getAttribString(pElement, "FontName");
		}
		
		// A child value of 0 and a missing child look alike here, so the attribute is consulted in
		// both cases.
		m_nFontSize = _common.getChildValueAsInteger(pElement, "FontSize");
		if(m_nFontSize == 0){
			m_nFontSize = _common.getAttribInteger(pElement, "FontSize");
		}
		
		// For example, a FontSize of "-10" ends up as 10, and 0 from both sources ends up as 12.
		m_nFontSize = abs(m_nFontSize);
		if(m_nFontSize == 0){
			m_nFontSize = 12;
		}
		
		// Reset first so a reused object does not keep an earlier true when the XML has no Bold
		// value.
		m_bBold = false;
		String szBold = _common.getChildValue(pElement, "Bold");
		if(szBold.length() == 0){
			szBold = _common.getAttribString(pElement, "Bold");
		}
		if(szBold.length() > 0){
			m_bBold = _common.FindString(szBold, "true");
		}
				
		// Type and DataSource come from attributes only, with no child-element lookup.
		m_nType = String2FieldType(_common.getAttribString(pElement, "Type"));
		m_sDataSource = _common.getAttribString(pElement, "DataSource");

		m_sFontColor = _common.getChildValue(pElement, "FontColr");
		if(m_sFontColor.length() == 0){
			m_sFontColor = _common.getAttribString(pElement, "FontColr");
		}
		
		m_sBackColor = _common.getChildValue(pElement, "BackColr");
		if(m_sBackColor.length() == 0){
			m_sBackColor = _common.getAttribString(pElement, "BackColr");
		}
		
		m_sDic = _common.getChildValue(pElement, "Dictionary");
		if(m_sDic.length() == 0){
			m_sDic = _common.getAttribString(pElement, "Dictionary");
		}
		
		String sRect = _common.getChildValue(pElement, "Rect");
		// A Rect child such as "1,2,3,4" sets left 1, top 2, right 3, bottom 4; only when it
		// yields no numbers at all are the four separate attributes read.
		if(ReadRectStrng(sRect) == false){
			m_nLeft = _common.getAttribInteger(pElement, "Left");
			m_nTop = _common.getAttribInteger(pElement, "Top");
			m_nRight = _common.getAttribInteger(pElement, "Right");
			m_nBottom = _common.getAttribInteger(pElement, "Bottom");
		}

		String sLineWidth = _common.getChildValue(pElement, "LineWidth");
		// Same scheme as Rect: a comma list in left, top, right, bottom order, else the four
		// *LineWidth attributes.
		if(ReadLineWidthStrng(sLineWidth) == false) {
			m_nLeftWidth = _common.getAttribInteger(pElement, "LeftLineWidth");
			m_nTopWidth = _common.getAttribInteger(pElement, "TopLineWidth");
			m_nRightWidth = _common.getAttribInteger(pElement, "RightLineWidth");
			m_nBottomWidth = _common.getAttribInteger(pElement, "BottomLineWidth");
		}
		
		// Read from the child element only; MakeHTML falls back to the built-in template when this
		// is empty or has no TD tag.
		m_sHtmlTemplate = _common.getChildValue(pElement, "HtmlTemplate");
		
		m_sAlign = _common.getChildValue(pElement, "Align");
		if(m_sAlign.length() == 0){
			m_sAlign = _common.getAttribString(pElement, "Align");
		}
		
		m_sDot = _common.getChildValue(pElement, "Dot");
		if(m_sDot.length() == 0){
			m_sDot = _common.getAttribString(pElement, "Dot");
		}
		if(m_sDot == null || m_sDot.length() == 0){
			m_sDot = "--";
		}
		
		m_sHExtern = _common.getChildValue(pElement, "HExtern");
		
		
		String szData = _common.getChildValue(pElement, "VExtern");
		m_nVExtern = _common.String2Integer(szData);

	
		return true;
	}
	
	/**
	 * Assigns tokens in order to left, top, right, bottom; with fewer than four tokens the
	 * remaining bounds keep their old values, and tokens past the fourth are counted but not
	 * stored. Returns true when at least one token was read.
	 */
	private boolean ReadRectStrng(String sRect){
		StringTokenizer token = new StringTokenizer(sRect, ",");
		int nIndex = 0;
		int nValue = 0;
		while(token.hasMoreElements()){
			String sItem = token.nextElement().toString();
			if(sItem.length() == 0) continue;
			
			nValue = _common.String2Integer(sItem);
			if(nIndex == 0){
				m_nLeft = nValue;
			}else if(nIndex == 1){
				m_nTop = nValue;
			}else if(nIndex == 2){
				m_nRight = nValue;
			}else if(nIndex == 3){
				m_nBottom = nValue;
			}
			nIndex++;
		}
		
		if (nIndex > 0){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Parses the border widths exactly as ReadRectStrng parses the bounds, returning false for an
	 * empty list so ReadXML falls back to attributes.
	 */
	private boolean ReadLineWidthStrng(String sLineWidth){
		StringTokenizer token = new StringTokenizer(sLineWidth, ",");
		int nIndex = 0;
		int nValue = 0;
		while(token.hasMoreElements()){
			String sItem = token.nextElement().toString();
			if(sItem.length() == 0) continue;
			
			nValue = _common.String2Integer(sItem);
			if(nIndex == 0){
				m_nLeftWidth = nValue;
			}else if(nIndex == 1){
				m_nTopWidth = nValue;
			}else if(nIndex == 2){
				m_nRightWidth = nValue;
			}else if(nIndex == 3){
				m_nBottomWidth = nValue;
			}
			nIndex++;
		}
		
		if (nIndex > 0){
			return true;
		}else {
			return false;
		}
	}
	
	public String getText(){
		return m_sText;
	}
	
	public void setText(String strText){
		m_sText = strText;
	}
	
	public int getTop(){
		return m_nTop;
	}
	
	public int getBottom(){
		return m_nBottom;
	}
	
	public void setTop(int nTop){
		m_nTop = nTop;
	}
	
	public void setBottom(int nBottom){
		m_nBottom = nBottom;
	}
	
	public int getLeft(){
		return m_nLeft;
	}
	
	public int getRight(){
		return m_nRight;
	}
	
	public void setLeft(int nLeft){
		m_nLeft = nLeft;
	}
	
	public void setRight(int nRight){
		m_nRight = nRight;
	}
	public String getBackColor(){
		return m_sBackColor;
	}
	public String getFontColor(){
		return m_sFontColor;
	}

	public int getFontColorRed()
	{
		String szColor = m_sFontColor;
		szColor = szColor.replace("0x", "");
		szColor = szColor.replace("0X", "");
		// The colour must be exactly 6 hex digits once the 0x or 0X prefix is removed; otherwise
		// the result is 0. For example, "0X12AB34" gives 0x12, that is 18, here.
		if(szColor.length() != 6){return 0;}

		szColor = szColor.substring(0, 2);
		return _common.String2Integer(szColor, 16);
	}

	public int getFontColorGreen()
	{
		String szColor = m_sFontColor;
		szColor = szColor.replace("0x", "");
		szColor = szColor.replace("0X", "");
		// With "0X12AB34" the middle pair "AB" gives 171.
		if(szColor.length() != 6){return 0;}

		szColor = szColor.substring(2, 4);
		return _common.String2Integer(szColor, 16);
	}

	public int getFontColorBlue()
	{
		String szColor = m_sFontColor;
		szColor = szColor.replace("0x", "");
		szColor = szColor.replace("0X", "");
		// With "0X12AB34" the last pair "34" gives 52.
		if(szColor.length() != 6){return 0;}

		szColor = szColor.substring(4, 6);
		return _common.String2Integer(szColor, 16);
	}
	/**
	 * Matching ignores case, so "sql" and "SQL" both give enumFieldSQL; an unrecognised or empty
	 * string gives enumFieldText.
	 */
	private enumFieldType String2FieldType(String sType){
		enumFieldType nType = enumFieldType.enumFieldText;
		
		if(sType.equalsIgnoreCase("Text")){
			nType = enumFieldType.enumFieldText;
		}else if(sType.equalsIgnoreCase("Field")){
			nType = enumFieldType.enumFieldField;
		}else if(sType.equalsIgnoreCase("SQL")){
			nType = enumFieldType.enumFieldSQL;
		}else if(sType.equalsIgnoreCase("SumChild")){
			nType = enumFieldType.enumFieldSumChild;
		}else if(sType.equalsIgnoreCase("AverageChild")){
			nType = enumFieldType.enumFieldAverageChild;
		}else if(sType.equalsIgnoreCase("MaxChild")){
			nType = enumFieldType.enumFieldMaxChild;
		}else if(sType.equalsIgnoreCase("MinChild")){
			nType = enumFieldType.enumFieldMinChild;
		}else if(sType.equalsIgnoreCase("FieldID")){
			nType = enumFieldType.enumFieldFieldID;
		}else if(sType.equalsIgnoreCase("Number")){
			nType = enumFieldType.enumFieldNumber;
		}else if(sType.equalsIgnoreCase("ExternKeyName")){
			nType = enumFieldType.enumFieldExternKeyName;
		}else if(sType.equalsIgnoreCase("ExternKeyNameFieldValue")){
			nType = enumFieldType.enumFieldExternKeyNameFieldValue;
		}else if(sType.equalsIgnoreCase("ExternKeyValue")){
			nType = enumFieldType.enumFieldExternKeyValue;
		}else if(sType.equalsIgnoreCase("ExternKeyValueFieldValue")){
			nType = enumFieldType.enumFieldExternKeyValueFieldValue;
		}else if(sType.equalsIgnoreCase("Expression")){
			nType = enumFieldType.enumFieldExpression;
		}
		
		return nType;
	}
	
	public enumFieldType getType(){
		return m_nType;
	}

	public void setType(enumFieldType nType){
		m_nType = nType;
	}
	
	public String getDic(){
		return m_sDic;
	}
	
	/**
	 * Returns the fixed TD template with bracketed placeholders. When bReplaceByOption is set and
	 * a report is given, each attribute the report's HTML options turn off is cut out along with
	 * its placeholder, and the spacing is then tidied.
	 */
	public String getHTMLTemplate0(_Report pPortXML, _Part pPart, boolean bReplaceByOption)
	{
String sTemplate = "<TD COLSPAN=[COLSPAN] ROWSPAN=[ROWSPAN] "
					+ "WIDTH=[WIDTH-PX] HEIGHT=[HEIGHT-PX] "
					+ "ALIGN=[ALIGN] VALIGN=[VALIGN] "
					+ "BGCOLOR=\"[BGCOLOR]\">"
					+ "<FONT FACE=\"[FONT_FACE]\" SIZE=[FONT_SIZE] COLOR=\"[TEXT_COLOR]\">"
					+ "<B>[VALUE]</B></FONT></TD>";

		//HTML 출력 옵션에 따라 해당 속성을 템플릿에서 제거한다.
		if(pPortXML != null && bReplaceByOption){
			if(pPortXML.m_param4Html.getNoFontName()){
				sTemplate = _common.ReplaceString(sTemplate, "FACE=\"[FONT_FACE]\"", "");
			}
			if(pPortXML.m_param4Html.getNoFontSize()){
				sTemplate = _common.ReplaceString(sTemplate, "SIZE=[FONT_SIZE]", "");
			}
			if(pPortXML.m_param4Html.getNoFontColor()){
				sTemplate = _common.ReplaceString(sTemplate, "COLOR=\"[TEXT_COLOR]\"", "");
			}
			if(pPortXML.m_param4Html.getNoBackColor()){
				sTemplate = _common.ReplaceString(sTemplate, "BGCOLOR=\"[BGCOLOR]\"", "");
			}
			if(pPortXML.m_param4Html.getNoAglin()){
				sTemplate = _common.ReplaceString(sTemplate, "ALIGN=[ALIGN]", "");
			}
			if(pPortXML.m_param4Html.getNoVAglin()){
				sTemplate = _common.ReplaceString(sTemplate, "VALIGN=[VALIGN]", "");
			}
			if(pPortXML.m_param4Html.getNoWidth()){
				sTemplate = _common.ReplaceString(sTemplate, "WIDTH=[WIDTH-PX]", "");
			}
			if(pPortXML.m_param4Html.getNoHeight()){
				sTemplate = _common.ReplaceString(sTemplate, "HEIGHT=[HEIGHT-PX]", "");
			}
			// Removing attributes leaves stray spaces before ">" and doubled spaces, which these
			// passes collapse.
			sTemplate = _common.ReplaceString(sTemplate, " >", ">");
			sTemplate = _common.ReplaceString(sTemplate, "  ", " ");			
			// If the cleanup leaves a bare <FONT> tag, the font wrapper is dropped completely.
			if(_common.FindString(sTemplate, "<FONT>"))
			{
				sTemplate = _common.ReplaceString(sTemplate, "<FONT>", "");
				sTemplate = _common.ReplaceString(sTemplate, "</FONT>", "");
			}
		}
		return sTemplate;
	}
	
	/**
	 * Like MakeHTMLFromTemplate but fills only bold and the two spans, leaving the pixel,
	 * alignment, font and colour placeholders in place.
	 */
	public String getHTMLTemplate1(_Report pPortXML, _Part pPart, boolean bReplaceByOption)
	{
		String sHtml = getHTMLTemplate0(pPortXML, pPart, bReplaceByOption);

		if(m_bBold == false){
			sHtml = _common.ReplaceString(sHtml, "<B>", "");
			sHtml = _common.ReplaceString(sHtml, "</B>", "");
		}
		
		//Cell의 속성값으로 COLSPAN, ROWSPAN을 셋팅한다.
		String szValue = "" + (m_nRight - m_nLeft + 1);
		sHtml = _common.ReplaceString(sHtml, "[COLSPAN]", szValue);
		
		szValue = "" + (m_nBottom - m_nTop + 1);
		sHtml = _common.ReplaceString(sHtml, "[ROWSPAN]", szValue);
		// A span of 1 is the HTML default, so "COLSPAN=1 " is removed; the trailing space in the
		// pattern matches the space that follows each span in the template.
		sHtml = _common.ReplaceString(sHtml, "COLSPAN=1 ", " ");
		sHtml = _common.ReplaceString(sHtml, "ROWSPAN=1 ", " ");
		
		sHtml = _common.ReplaceString(sHtml, " >", ">");
		sHtml = _common.ReplaceString(sHtml, "  ", " ");
		
		return sHtml;
	}

	/**
	 * Rows are 1-based: a cell covering rows top..bottom spans from vertical line top-1 to line
	 * bottom. With positions 0,20,40,60 and rows 2..3, it measures from index 1 (20) to index 3
	 * (60), giving 40.
	 */
	public int getPixHeight(_Part pPart)
	{
		if(pPart == null) return 0;
		
		int nStartLine = m_nTop - 1;
		int nFinishLine = m_nBottom;
		int nTotalLine = pPart.getVLineCount();
		if(nTotalLine == 0) return 0;

		// Out-of-range indexes are clamped to the last line, and a top of 0 gives index -1, which
		// is treated as position 0.
		if(nStartLine >= nTotalLine) nStartLine = nTotalLine - 1;
		if(nFinishLine >= nTotalLine) nFinishLine = nTotalLine - 1;
		if(nFinishLine < 0) nFinishLine = 0;
		
		int nStartPix = 0;
		if(nStartLine >= 0) nStartPix = pPart.getVLine(nStartLine);
		int nFinishPix = pPart.getVLine(nFinishLine);
		
		// The absolute difference makes the result independent of the order of the two lines.
		int nPixHeight = abs(nFinishPix - nStartPix);
		return nPixHeight; 
	}
	
	private int abs(int nValue){
		if(nValue > 0) return nValue;
		else return -nValue;
	}
	/**
	 * Same calculation as getPixHeight, but over the report's horizontal lines and the cell's left
	 * and right columns.
	 */
	public int getPixWidth(_Report pPortXML)
	{
		if(pPortXML == null) return 0;
		
		int nStartLine = m_nLeft - 1;
		int nFinishLine = m_nRight;
		int nTotalLine = pPortXML.getHLineCount();
		if(nTotalLine <= 0) return 0;
		
		if(nStartLine >= nTotalLine) nStartLine = nTotalLine - 1;
		if(nFinishLine >= nTotalLine) nFinishLine = nTotalLine - 1;
		if(nFinishLine < 0) nFinishLine = 0;

		int nStartPix = 0;
		if(nStartLine >= 0) nStartPix = pPortXML.getHLine(nStartLine);
		int nFinishPix = pPortXML.getHLine(nFinishLine);
		
		int nPixWidth = abs(nFinishPix - nStartPix);
		return nPixWidth; 
	}
	/**
	 * Fills every placeholder of szHtmlTemplate from this cell and then strips default values that
	 * the report's HTML options ask to leave out; works on the built-in template or on one
	 * supplied by the XML.
	 */
	public String MakeHTMLFromTemplate(_Report pPortXML, _Part pPart, String szHtmlTemplate)
	{
	  	String sHtml = szHtmlTemplate;
		
		if(m_bBold == false){
			sHtml = _common.ReplaceString(sHtml, "<B>", "");
			sHtml = _common.ReplaceString(sHtml, "</B>", "");
		}
		
		//Cell의 속성값으로 템플릿 값을 셋팅한다.
		String szValue = "" + (m_nRight - m_nLeft + 1);
		sHtml = _common.ReplaceString(sHtml, "[COLSPAN]", szValue);
		szValue = "" + (m_nBottom - m_nTop + 1);
		sHtml = _common.ReplaceString(sHtml, "[ROWSPAN]", szValue);
		sHtml = _common.ReplaceString(sHtml, "COLSPAN=1 ", " ");
		sHtml = _common.ReplaceString(sHtml, "ROWSPAN=1 ", " ");

		//width, height 변화되는 값이다.
		szValue = "" + getPixWidth(pPortXML);
		sHtml = _common.ReplaceString(sHtml, "[WIDTH-PX]", szValue);
		szValue = "" + getPixHeight(pPart);
		sHtml = _common.ReplaceString(sHtml, "[HEIGHT-PX]", szValue);

		
		// Each check may override an earlier one, so the last match wins: an m_sAlign of
		// "Left|Right" yields RIGHT, and with no keyword the cell is centred both ways.
		String sAlign = "CENTER";
		String sVAlign = "MIDDLE";
		if(_common.FindString(m_sAlign, "Left")){
			sAlign = "LEFT";
		}

		if(_common.FindString(m_sAlign, "HCenter")){
			sAlign = "CENTER";
		}
		
		if(_common.FindString(m_sAlign, "Right")){
			sAlign = "RIGHT";
		}

		if(_common.FindString(m_sAlign, "Top")){
			sVAlign = "TOP";
		}
		
		if(_common.FindString(m_sAlign, "VCenter")){
			sVAlign = "MIDDLE";
		}
		
		if(_common.FindString(m_sAlign, "Bottom")){
			sVAlign = "BOTTOM";
		}
		
		sHtml = _common.ReplaceString(sHtml, "[ALIGN]", sAlign);
		sHtml = _common.ReplaceString(sHtml, "[VALIGN]", sVAlign);
		// HTML font sizes use a small scale, so the point size is divided by 4 with integer
		// division: 12 gives 3 and 10 gives 2.
		szValue = "" + (m_nFontSize / 4);
		sHtml = _common.ReplaceString(sHtml, "[FONT_SIZE]", szValue);
		sHtml = _common.ReplaceString(sHtml, "[FONT_FACE]", m_sFontName);
		szValue = m_sBackColor;
		// "0XFFFFFF" becomes "#FFFFFF", the form the option checks below look for.
		szValue = _common.ReplaceString(szValue, "0X", "#");
		szValue = _common.ReplaceString(szValue, "0x", "#");
		sHtml = _common.ReplaceString(sHtml, "[BGCOLOR]", szValue);

		szValue = m_sFontColor;
		szValue = _common.ReplaceString(szValue, "0X", "#");
		szValue = _common.ReplaceString(szValue, "0x", "#");
		sHtml = _common.ReplaceString(sHtml, "[TEXT_COLOR]", szValue);
		
		// Spaces beside "=" are removed so the literal matches below, such as "ALIGN=LEFT", also
		// hit templates written with spaces.
		sHtml = _common.ReplaceString(sHtml, " =", "=");
		sHtml = _common.ReplaceString(sHtml, "= ", "=");
		
		
		
		//HTML 출력 옵션에 따라 기본값 속성을 제거한다.
		if(pPortXML != null){
			// Both quoted and unquoted forms are removed because a template from the XML may use
			// either.
			if(pPortXML.m_param4Html.getNoAglinLeft()){
				sHtml = _common.ReplaceString(sHtml, "ALIGN=LEFT", "");
				sHtml = _common.ReplaceString(sHtml, "ALIGN=\"LEFT\"", "");
			}
			
			if(pPortXML.m_param4Html.getNoVAglinMiddle()){
				sHtml = _common.ReplaceString(sHtml, "VALIGN=MIDDLE", "");
				sHtml = _common.ReplaceString(sHtml, "VALIGN=\"MIDDLE\"", "");
				sHtml = _common.ReplaceString(sHtml, "VALIGN=CENTER", "");
				sHtml = _common.ReplaceString(sHtml, "VALIGN=\"CENTER\"", "");
			}
			
			if(pPortXML.m_param4Html.getNoWhiteBackColor()){
				sHtml = _common.ReplaceString(sHtml, "BGCOLOR=\"#FFFFFF\"", "");
				sHtml = _common.ReplaceString(sHtml, "BGCOLOR=#FFFFFF", "");
			}

			if(pPortXML.m_param4Html.getNoBlackColor()){
				// The leading space keeps this from matching inside BGCOLOR, which has no space
				// before COLOR; the space is put back so neighbouring attributes stay apart.
				sHtml = _common.ReplaceString(sHtml, " COLOR=\"#000000\"", " ");
				sHtml = _common.ReplaceString(sHtml, " COLOR=#000000", " ");
			}
			
		}
		
		
		// Same tidy-up as getHTMLTemplate0, now also covering attributes removed by the
		// default-value options above.
		sHtml = _common.ReplaceString(sHtml, " >", ">");
		sHtml = _common.ReplaceString(sHtml, "  ", " ");	
		if(_common.FindString(sHtml, "<FONT>"))
		{
			sHtml = _common.ReplaceString(sHtml, "<FONT>", "");
			sHtml = _common.ReplaceString(sHtml, "</FONT>", "");
		}
		
		return sHtml;		
	}
	/**
	 * Runs MakeHTMLFromTemplate once and stores its result; later calls skip all field and option
	 * processing.
	 */
	public String MakeHTML(_Report pPortXML, _Part pPart)
	{//한 번 만든 HTML은 m_sHtmlTempValue에 보관하여 재사용한다.
		if(m_sHtmlTempValue.length() > 0) return m_sHtmlTempValue;
		
		String sHtml = m_sHtmlTemplate;
		// Tags written as "<rd" in the template are rewritten to "<TD" before the check below, so
		// such templates are kept.
		sHtml = _common.ReplaceString(sHtml, "<rd", "<TD");
		if(sHtml.length() == 0 || (_common.FindString(sHtml, "<TD") == false)) {
			sHtml = getHTMLTemplate0(pPortXML, pPart, true);
	  	}

		m_sHtmlTempValue = MakeHTMLFromTemplate(pPortXML, pPart, sHtml);
		return m_sHtmlTempValue;
	}

	public String getDot(){
		return m_sDot;
	}
	
	
	public String getHtmlTemplate() {
		return m_sHtmlTemplate;
	}
	
	public void setHtmlTemplate(String sHtmlTemplate) {
		this.m_sHtmlTemplate = sHtmlTemplate;
	}
	
	public String getFontFace() {
		return m_sFontName;
	}

	// Get font size
	public int getFontSize() {
		if(m_nFontSize < 0) return -m_nFontSize;
		else if(m_nFontSize == 0) return 12;
		else return m_nFontSize;
	}

	public String getAlign() {
		return m_sAlign;
	}

	public boolean IsBold(){
		return m_bBold;
	}
	
	public int getLeftWidth() {
		return m_nLeftWidth;
	}

	public int getTopWidth() {
		return m_nTopWidth;
	}

	public int getRightWidth() {
		return m_nRightWidth;
	}

	public int getBottomWidth() {
		return m_nBottomWidth;
	}
	
	public void setLeftWidth(int width){
		m_nLeftWidth = width;
	}

	public void setTopWidth(int width){
		m_nTopWidth = width;
	}
	
	public void setRightWidth(int width){
		m_nRightWidth = width;
	}
	
	public void setBottomWidth(int width){
		m_nBottomWidth = width;
	}
	
	public int getVExtern()
	{
		return m_nVExtern;
	}
	
	public void setVExtern(int nVExtern)
	{
		m_nVExtern = nVExtern;
	}

	public String  getDataSource() {return m_sDataSource; }
	public void    setDataSource(String  Val) {m_sDataSource = Val;}

}
