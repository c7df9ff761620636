/*
 * Builds an HTML table as a list of text lines in m_aryHtmls: ExportBefore opens the table,
 * LineBefore and LineAfter wrap each line of a part in a TR, ExportField adds one cell per field,
 * and ExportAfter closes the table. Callers then read the result through getHtmlBufferLen and
 * getHtmlFromBuffer. Vertically merged fields write a marker line instead of a cell and keep their
 * value in mapVExternValues. MargenVExternField later swaps a run of markers for one cell whose
 * ROWSPAN is the run length. WriteValueToParent patches values into lines already buffered.
 */
package qreport123.com;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class _Export4Html extends _Export {
		
		/**
		 * Holds one entry per emitted tag or cell; entries are added only for parts whose IsExport
		 * is true, and merging may rewrite or remove them.
		 */
		private ArrayList<String> m_aryHtmls = null;
		
		public _Export4Html(){
			m_aryHtmls = new ArrayList<String>();
		}

		@Override
		protected boolean ExportField(FieldValue v, Connection conn, ResultSet rs, _Part pPart, _Field pField,int nCurrentHLineNo) {
			if(pField == null) { //空格栏位
				int nStart = 0;
				int nEnd = 0;
				// Width is the distance between horizontal line positions: for nCurrentHLineNo 2
				// it is getHLine(2) minus getHLine(1); for 0 the start stays 0, so the width is
				// getHLine(0).
				int nHLineNo = nCurrentHLineNo;
				if(nHLineNo > 0) {
					nStart = m_port.getHLine(nHLineNo - 1);
				}
				nEnd = nHLineNo;
				// Clamps to the last horizontal line, so with 5 lines and nCurrentHLineNo 7 the
				// end position is getHLine(4).
				nEnd = _common.Min(nEnd, m_port.getHLineCount() - 1);
				nEnd = m_port.getHLine(nEnd);
				int nWidth = nEnd - nStart;
				
				String sText = String.format("    <TD WIDTH=%d>", nWidth);
				sText+="&nbsp;</TD>";
				
				if (pPart.IsExport()) {
					m_aryHtmls.add(sText);
				}

			}else {				
				if(pField.getVExtern() == _Field.MargenAll) {
					long nCurrentLogicLineNo = GetCurrentLogicLineNo(pPart);
					if(nCurrentLogicLineNo ==1) {						
						String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]", pPart.Name(),pField.getLeft(),pField.getTop());
						FieldValue pv = mapVExternValues.get(sTempValueName);
						if(pv != null) {
							mapVExternValues.remove(sTempValueName);
						}
						mapVExternValues.put(sTempValueName, v.Clone());
					}
					// The marker carries only left and right, so every buffered line with this
					// column span counts toward the same merge.
					String sText = String.format("[>--VEXTERN--<%d,%d]", pField.getLeft(),pField.getRight());
					
					if(pPart.IsExport()) {
						m_aryHtmls.add(sText);
					}
					return true;
				}
				// A run continues while each row's value matches the stored one; a different value
				// closes the run.
				if(pField.getVExtern() == _Field.MargenSame) {
					String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]", pPart.Name(),pField.getLeft(),pField.getTop());
					FieldValue pv = mapVExternValues.get(sTempValueName);					
					String sText = String.format("[>--VEXTERN--<%d,%d]", pField.getLeft(),pField.getRight());
					if(pv != null) {
						if(!v.Same(pv)) {
							//两个值不同，需要合并单元格							
							MargenVExternField(null, pPart, pField);
							mapVExternValues.remove(sTempValueName);
							pv = null;
						}
					}
					if(pv == null) {
						mapVExternValues.put(sTempValueName, v.Clone());
					}
					if(pPart.IsExport()) {
						m_aryHtmls.add(sText);
					}
					return true;
				}
				// Each row from top to bottom gets a marker, but only when the part is exported;
				// otherwise nothing is buffered and the method still returns true.
				if(m_mapErrorField4VExtern.containsKey(pField)) {
					String sText = String.format("[>--VEXTERN--<%d,%d]", pField.getLeft(),pField.getRight());
					if(pPart.IsExport()) {
						for(int i=pField.getTop();i<=pField.getBottom();i++) {							
							m_aryHtmls.add(sText);							
						}
						return true;
					}					
					return true;
				}
				
				// Ordinary cells escape the value and put it into the field's HTML template at
				// [VALUE], using &nbsp; for empty text so the cell still renders.
				String sText = _common.EscapeHtml(v.GetValueAsString(pField));
				String sHtml = pField.MakeHTML(m_port, pPart);
				// 将html里 的 [COLUMN-X] 参数对应的值，换成实际的值
				sHtml = ReplaceValue(conn, rs, pPart, pField, sHtml, true);
				getFieldValue(conn, rs, pField, pPart, v);
				if (sText.length() == 0)
					sText = "&nbsp;";
				sHtml = sHtml.replace("[VALUE]", sText);
				sHtml = "    " + sHtml;
				if (pPart.IsExport()) {
					m_aryHtmls.add(sHtml);
				}
								
			}
			return true;
		}

		@Override
		protected boolean ExportBefore() {
			if (m_port == null)
				return false;
			EmptyHtmlValue();
			m_aryHtmls.clear();
			String sHtmlTable = "<TABLE>";
			if (m_port.getHtmlTemplate().length() != 0) {
				// A custom template is used only when it contains "<TABLE" (case-sensitive);
				// otherwise the plain tag is kept, and either way [WIDTH-PX] becomes the body
				// width.
				if (m_port.getHtmlTemplate().indexOf("<TABLE") >= 0) {
					sHtmlTable = m_port.getHtmlTemplate();				
					
					// 将html里 的 [COLUMN-X] 参数对应的值，换成实际的值					
					sHtmlTable = ReplaceValue(null, null, null, null, sHtmlTable);					
				}
			}
			String s = String.format("%d", m_port.BodyWidth());
			sHtmlTable = sHtmlTable.replace("[WIDTH-PX]", s);
			m_aryHtmls.add(sHtmlTable);
			return true;
		}

		@Override
		protected boolean ExportAfter() {
			if (m_port == null)
				return false;
			m_aryHtmls.add("</TABLE>");
			// Adds a notice line after the closing table tag when m_bMoreThan50Flag4NoLicenseUser
			// is set.
			if (m_bMoreThan50Flag4NoLicenseUser) {
				m_aryHtmls.add("<br>免费版程序最多只可输出120行数据<br>");
			}
			EmptyHtmlValue();
			return true;
		}

		@Override
		protected boolean PartBefore(_Part pPart) {
			return true;
		}

		@Override
		protected boolean PartAfter(_Part pPart) {
			return true;
		}

		@Override
		protected boolean LineBefore(Connection conn, ResultSet rs, _Part pPart,int nVLineNo) {
			String sHtml = "";
			// Picks the row template by vertical line index; an index out of range leaves the text
			// empty.
			if ((nVLineNo >= 0) && (nVLineNo < pPart.m_aryHtmlTemplates.size())) {
				sHtml = pPart.m_aryHtmlTemplates.get(nVLineNo);				
			}
			// Upper-cases "<tr" so the "<TR" check below finds it; if the text is still empty or
			// lacks a row tag, a bare "<TR>" is used.
			sHtml = sHtml.replace("<tr", "<TR");
			
			// 将html里 的 [COLUMN-X] 参数对应的值，换成实际的值
			sHtml = ReplaceValue(conn, rs, pPart, null, sHtml, true);					
			if ((sHtml.length() == 0) || (sHtml.indexOf("<TR") < 0)) {
				sHtml = "<TR>";
			}			
			sHtml = "  " + sHtml;
			if (pPart.IsExport()) {
				m_aryHtmls.add(sHtml);
			}
			
			return true;
		}

		@Override
		protected boolean LineAfter(_Part pPart, int nVLineNo) {
			if (pPart.IsExport()) {
				m_aryHtmls.add("  </TR>");
			}
			
			return true;
		}

		@Override
		protected void ShowMsg(String sText) {
			
		}

		@Override
		protected int getOutType() {
			return 2;
		}

		/**
		 * Clears every field's HTML temp value in all parts; it runs both before and after an
		 * export.
		 */
		private void EmptyHtmlValue() {
			if (m_port == null)
				return;
			int nTotalPart = m_port.getPartCount();
			for (int nPartNo = 0; nPartNo < nTotalPart; nPartNo++) {
				_Part pPart = m_port.getPart(nPartNo);				
				int nTotalField = pPart.getFieldCount();				
				for (int nFieldNo = 0; nFieldNo < nTotalField; nFieldNo++) {
					_Field pField = pPart.getField(nFieldNo);
					pField.setHtmlTempValue("");									
				}
			}
		}
		
		/**
		 * Indexes outside the buffer return an empty string rather than throwing.
		 */
		public String getHtmlFromBuffer(int i) {
			if(i < 0) return "";
			if(i >= m_aryHtmls.size()) return "";
			return m_aryHtmls.get(i);
		}
		public int getHtmlBufferLen() {
			return m_aryHtmls.size();
		}

		@Override
		protected void WriteValueToParent(FieldValue v, Connection conn, ResultSet rs, _Field pField,
				_Part pPart, _TempValue pTempValue, String sParentTempValueName) {
			// Does nothing unless every argument and the port are set and the placeholder name is
			// non-empty.
			if (m_port == null)
				return;
			if (conn == null)
				return;
			if (rs == null)
				return;
			if (pField == null)
				return;
			if (pPart == null)
				return;
			if (pTempValue == null)
				return;
			if (sParentTempValueName == null)
				return;
			if (sParentTempValueName.length() == 0)
				return;
			
			String sText = v.GetValueAsString(pField);
			// The text goes through scripts and then maps; v is overwritten only when the result
			// differs from its own string form.
			sText = TranValueByScripts(m_con, rs, pPart, pField, sText);
			sText = m_port.TranValueByMaps(pField, sText);	
			if(sText.equals(v.GetValueAsString(pField)) == false) {
				v.SetValue(sText,v.m_nType);
			}
			
			ReportDataToParent(pPart,pField,v);			
			if(pField != null) {
				if(pField.getVExtern() == _Field.MargenAll) {
					long nCurrentLogicLineNo = GetCurrentLogicLineNo(pPart);
					if(nCurrentLogicLineNo ==1) {						
						String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]", pPart.Name(),pField.getLeft(),pField.getTop());
						FieldValue pv = mapVExternValues.get(sTempValueName);
						if(pv != null) {
							mapVExternValues.remove(sTempValueName);
						}
						mapVExternValues.put(sTempValueName, v.Clone());
					}
				}
			}
			sText = _common.EscapeHtml(sText);
			if (sText.length() == 0)
				sText = "&nbsp;";
			// the placeholder was written escaped, like every value
			sParentTempValueName = _common.EscapeHtml(sParentTempValueName);
					
			int n = m_aryHtmls.size();
			// Replaces the placeholder in every buffered line, so all earlier occurrences get the
			// final value.
			for (int i = 0; i < n; i++) {
				String s = m_aryHtmls.get(i);
				s = s.replace(sParentTempValueName, sText);
				m_aryHtmls.set(i, s);
			}

		}

		@Override
		protected void GroupPart(_Part pPart, _TempValue pTempValue,
				ArrayList<String> aryGroupKeys) {
			
		}

		@Override
		protected boolean MargenVExternField(_Part pParentPart, _Part pPart, _Field pField) {
			if(m_port == null){
				return true;
			}
			
			if(pField == null){
				return true;
			}
			
			if(pPart == null){
				return true;
			}
			
			String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]", pPart.Name(),pField.getLeft(),pField.getTop());
			FieldValue pv = mapVExternValues.get(sTempValueName);
			if(pv == null) {
				return true;
			}
			
			// Counts the buffered lines that contain this column's marker; this count becomes
			// ROWSPAN, e.g. three marked rows give ROWSPAN=3.
			String sText = String.format("[>--VEXTERN--<%d,%d]", pField.getLeft(),pField.getRight());
			int nRow = 0;
			int i;
			int n;
			n = m_aryHtmls.size();
			for(i=0;i<n;i++) {
				String s = m_aryHtmls.get(i);
				if(s.indexOf(sText) >= 0) {
					nRow++;
				}
				
			}
			
			if(nRow == 0) {
				return true;
			}
			
			String sValue = _common.EscapeHtml(pv.GetValueAsString(pField));
			if(sValue.length() == 0) {
				sValue = "&nbsp;";
			}
			String sTemplate = "<TD COLSPAN=[COLSPAN] ROWSPAN=[ROWSPAN] ALIGN=[ALIGN] VALIGN=[VALIGN] BGCOLOR=\"[BGCOLOR]\"><FONT FACE=\"[FONT_FACE]\" SIZE=[FONT_SIZE] COLOR=\"[TEXT_COLOR]\"><B>[VALUE]</B></FONT></TD>";					
			sTemplate = sTemplate.replace("[VALUE]", sValue);
			sValue = String.format("%d", nRow);
			sTemplate = sTemplate.replace("[ROWSPAN]", sValue);
			
			// [VALUE] and [ROWSPAN] are filled in first; the template then goes to
			// MakeHTMLFromTemplate with its other placeholders still in place.
			String sHtml = pField.MakeHTMLFromTemplate(m_port, pPart, sTemplate);			
			
			nRow = 0;			
			n = m_aryHtmls.size();			
			for(i=0;i<n;i++) {
				String s = m_aryHtmls.get(i);
				if(s.indexOf(sText) >= 0) {
					// The first marked line gets the whole cell and later ones drop their marker,
					// so the spanning cell covers their rows.
					if(nRow == 0) {
						s = s.replace(sText, sHtml);
					}
					else {
						s = s.replace(sText, "");						
					}
					m_aryHtmls.set(i, s);
					nRow++;
				}
			}
			
			// Walks backwards so that removing a blank entry does not shift lines still to be
			// checked; any line left empty after trimming is dropped, not only former markers.
			for(i=n-1;i>=0;i--) {
				String s = m_aryHtmls.get(i);
				s = s.trim();
				if(s.length() == 0) {
					m_aryHtmls.remove(i);
				}
			}
			
			// Dropping the stored value ends the run, so a later call for this field returns early
			// until a new value is stored.
			mapVExternValues.remove(sTempValueName);
			
			return true;
		}

		/**
		 * Only body parts are handled; each MargenSame field has its pending run merged through
		 * MargenVExternField.
		 */
		@Override
		protected void MargenSameField(_Part pPart) {
			if(pPart == null) {
				return;
			}
			if(pPart.getType() != _Part.enumPosType.enumPosBody) {
				return;
			}
			int nFieldNo,nTotalField;
			nTotalField = pPart.getFieldCount();
			_Field pField = null;
			for(nFieldNo = 0;nFieldNo < nTotalField;nFieldNo++) {
				pField = pPart.getField(nFieldNo);
				if(pField.getVExtern() == _Field.MargenSame) {
					MargenVExternField(null, pPart,pField);
				}
			}
		}

}
