/*
 * Renders a laid-out report into a single jxl worksheet. Export or ExportToStream opens a
 * workbook, ExportToWorkbook creates the sheet and passes it to setSheet, the inherited Export()
 * runs, and WorkbookClose writes and closes the workbook. The overridden hooks size columns and
 * rows from the report's split lines, merge each field's span and write its value as a number or
 * text cell. The cell's font, colour, alignment and borders come from the field. Fields marked
 * MargenAll or MargenSame are held back in mapVExternValues under a key built from part name and
 * field position, and MargenVExternField later merges the rows they cover and writes the held
 * value once at the top. jxl write errors are caught, so the export carries on past a failed cell.
 */
package qreport123.com;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class _Export4Excel extends _Export {
	/**
	 * Every cell, merge and size call goes to this sheet. It must be set, through setSheet or
	 * ExportToWorkbook, before exporting, because ExportField and ExportBefore return false while
	 * it is null.
	 */
	private WritableSheet m_sheet = null;
	public void setSheet(WritableSheet s) {
		this.m_sheet = s;
	}
	/**
	 * The input is upper-cased, so "#ff0000" matches like "FF0000". Each pattern is searched
	 * anywhere in the string and the first hit wins, so with longer input the order of the tests
	 * decides the result. Input matching no pattern returns null, and CreateFont then keeps the
	 * font's default colour.
	 */
	private Colour CreateColorFromStr(String s) {
		s = s.toUpperCase();
		if (s.indexOf("FF0000")>=0) return Colour.RED;
		if (s.indexOf("00FF00")>=0) return Colour.BRIGHT_GREEN;
		if (s.indexOf("0000FF")>=0) return Colour.BLUE;
		if (s.indexOf("FFFF00")>=0) return Colour.YELLOW;
		if (s.indexOf("FF00FF")>=0) return Colour.PINK;
		if (s.indexOf("00FFFF")>=0) return Colour.TURQUOISE;
		if (s.indexOf("800000")>=0) return Colour.DARK_RED;
		if (s.indexOf("008000")>=0) return Colour.GREEN;
		if (s.indexOf("000080")>=0) return Colour.DARK_BLUE;
		if (s.indexOf("808000")>=0) return Colour.DARK_YELLOW;
		if (s.indexOf("808000")>=0) return Colour.VIOLET;
		if (s.indexOf("008080")>=0) return Colour.TEAL;
		if (s.indexOf("C0C0C0")>=0) return Colour.GREY_25_PERCENT;
		if (s.indexOf("808080")>=0) return Colour.GREY_50_PERCENT;
		if (s.indexOf("9999FF")>=0) return Colour.PERIWINKLE;
		if (s.indexOf("993366")>=0) return Colour.PLUM2;
		if (s.indexOf("FFFFCC")>=0) return Colour.IVORY;
		if (s.indexOf("CCFFFF")>=0) return Colour.LIGHT_TURQUOISE2;
		if (s.indexOf("660066")>=0) return Colour.DARK_PURPLE;
		if (s.indexOf("FF8080")>=0) return Colour.CORAL;
		if (s.indexOf("0066CC")>=0) return Colour.OCEAN_BLUE;
		if (s.indexOf("CCCCFF")>=0) return Colour.ICE_BLUE;
		if (s.indexOf("000080")>=0) return Colour.DARK_BLUE2;
		if (s.indexOf("FF00FF")>=0) return Colour.PINK2;
		if (s.indexOf("FFFF00")>=0) return Colour.YELLOW2;
		if (s.indexOf("00FFFF")>=0) return Colour.TURQOISE2;
		if (s.indexOf("800080")>=0) return Colour.VIOLET2;
		if (s.indexOf("800000")>=0) return Colour.DARK_RED2;
		if (s.indexOf("008080")>=0) return Colour.TEAL2;
		if (s.indexOf("0000FF")>=0) return Colour.BLUE2;
		if (s.indexOf("00CCFF")>=0) return Colour.SKY_BLUE;
		if (s.indexOf("CCFFFF")>=0) return Colour.LIGHT_TURQUOISE;
		if (s.indexOf("CCFFCC")>=0) return Colour.LIGHT_GREEN;
		if (s.indexOf("FFFF99")>=0) return Colour.VERY_LIGHT_YELLOW;
		if (s.indexOf("99CCFF")>=0) return Colour.PALE_BLUE;
		if (s.indexOf("FF99CC")>=0) return Colour.ROSE;
		if (s.indexOf("CC99FF")>=0) return Colour.LAVENDER;
		if (s.indexOf("FFCC99")>=0) return Colour.TAN;
		if (s.indexOf("3366FF")>=0) return Colour.LIGHT_BLUE;
		if (s.indexOf("33CCCC")>=0) return Colour.AQUA;
		if (s.indexOf("99CC00")>=0) return Colour.LIME;
		if (s.indexOf("FFCC00")>=0) return Colour.GOLD;
		if (s.indexOf("FF9900")>=0) return Colour.LIGHT_ORANGE;
		if (s.indexOf("FF6600")>=0) return Colour.ORANGE;
		if (s.indexOf("6666CC")>=0) return Colour.BLUE_GREY;
		if (s.indexOf("969696")>=0) return Colour.GREY_40_PERCENT;
		if (s.indexOf("003366")>=0) return Colour.DARK_TEAL;
		if (s.indexOf("339966")>=0) return Colour.SEA_GREEN;
		if (s.indexOf("003300")>=0) return Colour.DARK_GREEN;
		if (s.indexOf("333300")>=0) return Colour.OLIVE_GREEN;
		if (s.indexOf("993300")>=0) return Colour.BROWN;
		if (s.indexOf("993366")>=0) return Colour.PLUM;
		if (s.indexOf("333399")>=0) return Colour.INDIGO;
		if (s.indexOf("333333")>=0) return Colour.GREY_80_PERCENT;
		if (s.indexOf("FFFFFF")>=0) return Colour.AUTOMATIC;
			
		return null;
	}
	/**
	 * The value type picks the cell kind. Type 1 writes m_dbValue as a number. Type 2 writes
	 * m_nValue as a number with no number format. Any other type writes GetValueAsString as a
	 * wrapped text label. Write errors are printed and the method still returns true.
	 */
	private boolean ExportField(
			_Export.FieldValue v,
			_Field pField,
			int nLeft,
			int nTop
			) {
		if (v.m_nType == 1) {
			NumberFormat numFormat = null;
			// 扩展小数点位数支持： 如果小数点format含有(--)，则表示单元格为字符格式；否则表示为Number类型的Format
			if (pField.getDot().indexOf("--") < 0 && pField.getDot().indexOf(".") > 0) {
				String s = pField.getDot();
				s.replace("0", "#");
				numFormat = new NumberFormat(s);
			}
			jxl.write.Number cell = new jxl.write.Number(nLeft, nTop, v.m_dbValue, CreateCellFormat(pField, numFormat));
			try {
				m_sheet.addCell(cell);
			} catch (RowsExceededException e) {
				e.printStackTrace();

			} catch (WriteException e) {
				e.printStackTrace();

			} 
		} else if (v.m_nType == 2) {
			jxl.write.Number cell = new jxl.write.Number(nLeft, nTop, v.m_nValue, CreateCellFormat(pField, null));
			try {
				m_sheet.addCell(cell);
			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}

		} else {
			// The format is kept in a variable so that wrap can be switched on before the label is
			// added to the sheet.
			WritableCellFormat fmt = CreateCellFormat(pField, null);
			Label label = new Label(nLeft, nTop, v.GetValueAsString(pField), fmt);
			try {
				fmt.setWrap(true);
				m_sheet.addCell(label);
			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	/**
	 * The field is written at its own column on the current physical row. MargenAll and MargenSame
	 * fields are only recorded here and return early, and fields flagged in
	 * m_mapErrorField4VExtern, or belonging to parts that are not exported, are skipped.
	 */
	protected boolean ExportField(_Export.FieldValue v, Connection conn, ResultSet rs, _Part pPart, _Field pField, int nCurrentHLineNo) {
		if (m_sheet == null)
			return false;
		
		if (pField == null)
			return true;
		
		if (pField.getVExtern() == _Field.MargenAll) {
			long nCurrentLogicLineNo = this.GetCurrentLogicLineNo(pPart);
			// A MargenAll field keeps only the value seen on the part's first logic line. That
			// single value is written over the whole merged span later.
			if (nCurrentLogicLineNo == 1) {
				String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]",pPart.Name(),pField.getLeft(),pField.getTop());
				_Export.FieldValue pv = this.mapVExternValues.get(sTempValueName);
				if (pv != null) 
					this.mapVExternValues.remove(sTempValueName);
				mapVExternValues.put(sTempValueName, v.Clone());
			}
			return true;
		}
		
		if (pField.getVExtern() == _Field.MargenSame) {
			// Example key for part "Body" at left 2, top 0: "[>--VHEXTERN--<:Body,2,0]".
			// MargenVExternField and WriteValueToParent build the same key, so the three must stay
			// in step.
			String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]",pPart.Name(),pField.getLeft(),pField.getTop());
			_Export.FieldValue pv = this.mapVExternValues.get(sTempValueName);
			
			// When the value changes, the run of equal values that just ended is merged and
			// written first, then both maps drop it. Example: "A" on rows 5–7 and "B" on row 8
			// merges rows 5..7 with "A" when row 8 arrives.
			if (pv != null && !v.Same(pv)) {
				this.MargenVExternField(null, pPart, pField);
				this.mapVExternValues.remove(sTempValueName);
				mapFirstNo4SameValueField.remove(sTempValueName);
				pv = null;
			}
			
			// A new run starts here, recording this row as its first line and this value as the
			// one to write.
			if (pv == null) {
				mapFirstNo4SameValueField.put(sTempValueName, this.m_exporttempvalues.nPhysicsLineNoInAll);
				mapVExternValues.put(sTempValueName, v.Clone());
			}
			return true;
		}

		if (m_mapErrorField4VExtern.containsKey(pField)) {
			return true;
		}
		
		if (!pPart.IsExport()) {
			return true;
		}
		
		int nLeft = pField.getLeft();
		int nTop = this.m_exporttempvalues.nPhysicsLineNoInAll;

		int nRight = pField.getRight();
		// The field's height in layout rows is added to the current physical row. Example: top 3,
		// bottom 5 on row 10 gives nBottom 12, so rows 10..12 are merged. A one-cell field is not
		// merged.
		int nBottom = pField.getBottom() - pField.getTop() + this.m_exporttempvalues.nPhysicsLineNoInAll;
		if (nLeft != nRight || nTop != nBottom) {
			try {
				m_sheet.mergeCells(nLeft, nTop, nRight, nBottom);
			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}

		}

		// The value is read afresh into v1, so the passed v only feeds the two merge cases above.
		_Export.FieldValue v1 = new _Export.FieldValue();
		this.getFieldValue(conn, rs, pField, pPart, v1);
		
		// The four child aggregate types stop here after the merge, without a cell being written.
		// WriteValueToParent can fill such a cell later at the row stored in a temp value.
		if (pField.getType() == _Field.enumFieldType.enumFieldSumChild)
			return true;
		
		if (pField.getType() == _Field.enumFieldType.enumFieldAverageChild)
			return true;
		
		if (pField.getType() == _Field.enumFieldType.enumFieldMaxChild)
			return true;
		
		if (pField.getType() == _Field.enumFieldType.enumFieldMinChild)
			return true;

		return ExportField(v1, pField, nLeft, nTop);
	}

	protected boolean ExportBefore() {
		if (this.m_port == null)
			return false;

		if (this.m_sheet == null)
			return false;

		// 根据纵向分割线设置列宽
		int nTotalLine = this.m_port.getHLineCount();
		for (int nLineNo = 0; nLineNo < nTotalLine; nLineNo++) {
			int nStart = 0;
			if (nLineNo > 0)
				nStart = this.m_port.getHLine(nLineNo - 1);

			int nEnd = this.m_port.getHLine(nLineNo);
			double nWidth = (nEnd - nStart);
			nWidth /= 8;
			m_sheet.setColumnView(nLineNo, (int)nWidth);
		}

		return true;
	}
	protected boolean ExportAfter() {
		return true;
	}
	
	protected boolean PartBefore(_Part pPart) {
		return true;
	}
	protected boolean PartAfter(_Part pPart) {
		return true;
	}

	/**
	 * Sets the height of the current physical row from the part's split lines, with nVLineNo 0
	 * starting at 0. Example: lines at 20 and 45 give a second-line height of 25 × 14.2, which is
	 * 355 in jxl row units.
	 */
	protected boolean LineBefore(Connection con, ResultSet rs, _Part pPart, int nVLineNo) {
		int nStart = 0;
		if (nVLineNo > 0)
			nStart = pPart.getVLine(nVLineNo - 1);

		int nEnd = pPart.getVLine(nVLineNo);

		double nHeight = (nEnd - nStart);
		try {
			m_sheet.setRowView(m_exporttempvalues.nPhysicsLineNoInAll, (int)(nHeight*14.2));
		} catch (RowsExceededException e) {
			e.printStackTrace();
		}

		return true;
	}
	protected boolean LineAfter(_Part pPart, int nVLineNo) {
		return true;
	}

	protected void ShowMsg(String sText) {
	}

	/**
	 * Returns null when there is no field or no font face, and the caller then falls back to
	 * Arial. A failure to set the colour is ignored, so the font is returned without it.
	 */
	private WritableFont CreateFont(_Field field) {
		if (field == null)
			return null;
		
		if (field.getFontFace().length() == 0)
			return null;

		
		WritableFont font = new WritableFont(WritableFont.createFont(field.getFontFace()),	field.getFontSize(), field.IsBold() ? WritableFont.BOLD : WritableFont.NO_BOLD);
		try {
			 Colour clr = CreateColorFromStr(field.getFontColor());
			 if (clr != null) 
				 font.setColour(clr);
		} catch (WriteException e) {
		}
		
		return font;
	}
	/**
	 * Returns null for a null field. Horizontal alignment tests "Left" before "Right", and
	 * vertical alignment tests "Top" before "Bottom". If neither is found, the alignment is
	 * centred.
	 */
	private WritableCellFormat CreateCellFormat(_Field field, NumberFormat numFormat) {
		if (field == null)
			return null;
		
		WritableFont font = CreateFont(field);
		if (font == null)
			font = new WritableFont(WritableFont.ARIAL);

		WritableCellFormat cellFormat = null;
		
		if (numFormat != null)
			cellFormat = new WritableCellFormat(font, numFormat);
		else
			cellFormat = new WritableCellFormat(font);
		
		String sAlign = field.getAlign();
		try {
			if (_common.FindString(sAlign, "Left"))
				cellFormat.setAlignment(Alignment.LEFT);
			else if (_common.FindString(sAlign, "Right"))
				cellFormat.setAlignment(Alignment.RIGHT);
			else 
				cellFormat.setAlignment(Alignment.CENTRE);
			
			if (_common.FindString(sAlign, "Top"))
				cellFormat.setVerticalAlignment(VerticalAlignment.TOP);
			else if (_common.FindString(sAlign, "Bottom"))
				cellFormat.setVerticalAlignment(VerticalAlignment.BOTTOM);
			else 
				cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
			
			
			// Any positive border width becomes a thin line, so the width itself does not reach
			// the sheet.
			cellFormat.setBorder(Border.LEFT, field.getLeftWidth()>0?BorderLineStyle.THIN:BorderLineStyle.NONE);
			cellFormat.setBorder(Border.TOP, field.getTopWidth()>0?BorderLineStyle.THIN:BorderLineStyle.NONE);
			cellFormat.setBorder(Border.RIGHT, field.getRightWidth()>0?BorderLineStyle.THIN:BorderLineStyle.NONE);
			cellFormat.setBorder(Border.BOTTOM, field.getBottomWidth()>0?BorderLineStyle.THIN:BorderLineStyle.NONE);

		} catch (WriteException e) {
			e.printStackTrace();
		}
		
		return cellFormat;
	}

	/**
	 * Writes a value computed on behalf of a part at the row stored in pTempValue, not at the
	 * current row. Any missing argument or an empty parent name makes it return without writing.
	 */
	protected void WriteValueToParent(
			_Export.FieldValue v, Connection conn, ResultSet rs, _Field pField, _Part pPart, 
			_Export._TempValue pTempValue, String sParentTempValueName) {
		if (this.m_port == null) return ;
		if (conn == null) return ;
		if (rs == null) return ;
		if (pField == null) return ;
		if (pPart == null) return ;
		if (pTempValue == null) return ;
		if (sParentTempValueName == null) return ;
		if (sParentTempValueName.length() == 0) return ;
		
		String sText = v.GetValueAsString(pField);
		// Scripts run first and value maps run on their result. The value is reset only when the
		// text actually changed, and it keeps its original type.
		sText = TranValueByScripts(m_con, rs, pPart, pField, sText);
		sText = this.m_port.TranValueByMaps(pField, sText);
		if (!sText.equals(v.GetValueAsString(pField))) {
			v.SetValue(sText, v.m_nType);
		}
		
		ReportDataToParent(pPart, pField, v);
		
		if (pField != null && pField.getVExtern() == _Field.MargenAll) {
			long nCurrentLogicLineNo = this.GetCurrentLogicLineNo(pPart);
			if (nCurrentLogicLineNo == 1) {
				String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]",pPart.Name(),pField.getLeft(),pField.getTop());
				_Export.FieldValue pv = this.mapVExternValues.get(sTempValueName);
				if (pv != null) 
					this.mapVExternValues.remove(sTempValueName);
				
				mapVExternValues.put(sTempValueName, v.Clone());
			}
			return ;
		}

		if (m_mapErrorField4VExtern.containsKey(pField)) {
			return ;
		}
		
		if (!pPart.IsExport()) {
			return ;
		}
		
		int nLeft = pField.getLeft();
		int nTop = pTempValue.nPhysicsLineNoInAll;

		ExportField(v, pField, nLeft, nTop);
	}

	protected int getOutType() {
		return 1; 
	}

	/**
	 * Returns null when the workbook cannot be created, and ExportToWorkbook and WorkbookClose
	 * both do nothing with null.
	 */
	public WritableWorkbook WorkbookCreateFromFile(String sFileName) {
		WritableWorkbook workbook = null;
		try {
			// The workbook opens the file itself and closes it with the workbook. On failure null
			// is returned and the export does nothing.
			workbook = Workbook.createWorkbook(new File(sFileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return workbook;
	}

	public WritableWorkbook WorkbookCreateFromStream(OutputStream os) {
		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(os);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return workbook;
	}

	/**
	 * write() puts the sheets into the output before close() releases it, so the order of the two
	 * calls matters.
	 */
	public void WorkbookClose(WritableWorkbook workbook) {
		if (workbook == null)
			return ;
		
		try {
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void Export(String sExcelFileName, String sSheetName) {
		WritableWorkbook workbook = WorkbookCreateFromFile(sExcelFileName);
		ExportToWorkbook(workbook, sSheetName);
		WorkbookClose(workbook);
	}
	public void ExportToStream(OutputStream os, String sSheetName) {
		WritableWorkbook workbook = WorkbookCreateFromStream(os);
		ExportToWorkbook(workbook, sSheetName);
		WorkbookClose(workbook);
	}

	public void ExportToWorkbook(WritableWorkbook workbook, String sSheetName) {
		if (workbook == null)
			return ;
		
        // Index 0 makes the new sheet the first in the workbook. The sheet must be set before
        // Export() runs, because every write goes through m_sheet.
        WritableSheet sheet = workbook.createSheet(sSheetName, 0);   
        
        this.setSheet(sheet);
        
		this.Export();

	}
	/**
	 * Maps a MargenSame key to the physical row where the current run of equal values began.
	 * MargenVExternField reads it as the top of the merge.
	 */
	Map<String, Integer> mapFirstNo4SameValueField = new HashMap<String, Integer>();
	protected void GroupPart(_Part pPart, _Export._TempValue pTempValue, ArrayList<String> aryGroupKeys) {
	}
	
	/**
	 * Merges the rows covered by a held MargenAll or MargenSame value and writes that value once
	 * at the top. Only group and body parts are handled, and other cases return false.
	 */
	protected boolean MargenVExternField(_Part pParentPart, _Part pPart, _Field pField) {
		if (pPart == null)
			return false;

		if (pField == null)
			return false;

		if(pField.getVExtern() != _Field.MargenAll && pField.getVExtern() != _Field.MargenSame)
			return false;
		
		if(pPart.getType() != _Part.enumPosType.enumPosGroup && pPart.getType() != _Part.enumPosType.enumPosBody)
			return false;

		int nFirst = -1;
		int nLast = -1;

		// With a parent part, the span starts at the parent's first recorded child line. When
		// groups are not written to the top, it starts instead at the first child line in the
		// group. Without a parent, it starts at the first group's line.
		if (pParentPart != null) {
			_Export._TempValue pTempValue = this.m_exporttempvalues.FindTempValue(pParentPart.Name(), false);
			if (pTempValue != null) {
				if (pTempValue.m_aryChildLineNos.size() > 0)
					nFirst = pTempValue.m_aryChildLineNos.get(0);
				if (!this.m_port.IsWriteGroupToTop()) {
					nFirst = pTempValue.nPhysicsFistChildLineNoInGroup;
				}

			}
		} else {
			nFirst = this.m_exporttempvalues.nPhysicsLineNo4FirstGroup;
		}
		
		// A MargenSame field in a body part starts at the row where its current run began,
		// overriding the start worked out above.
		if(pField.getVExtern() == _Field.MargenSame && pPart.getType() == _Part.enumPosType.enumPosBody) {
			String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]",pPart.Name(),pField.getLeft(),pField.getTop());
			nFirst = mapFirstNo4SameValueField.get(sTempValueName);
		}

		// The span ends on the row before the current one, which is the last row already written.
		nLast = m_exporttempvalues.nPhysicsLineNoInAll - 1;

		// A missing start or end, or an empty span, leaves the held value in place and still
		// returns true.
		if (nFirst < 0)
			return true;

		if (nLast < 0)
			return true;

		if (nFirst > nLast)
			return true;

		int nLeft = pField.getLeft();
		int nTop = nFirst;

		int nRight = pField.getRight();
		int nBottom = nLast;

		String sTempValueName = String.format("[>--VHEXTERN--<:%s,%d,%d]",pPart.Name(),pField.getLeft(),pField.getTop());
		_Export.FieldValue pv = this.mapVExternValues.get(sTempValueName);

		if (pv != null) {
			try {
				// A single-cell span is written without merging. Merge failures are ignored so
				// that the value is still written.
				if (nRight > nLeft || nBottom > nTop)
					m_sheet.mergeCells(nLeft, nTop, nRight, nBottom);
			} catch (RowsExceededException e) {
				
			} catch (WriteException e) {
			}

			ExportField(pv, pField, nLeft, nTop);
			this.mapVExternValues.remove(sTempValueName);
		}

		return true;
	}
	/**
	 * Closes every open MargenSame run of a body part, merging each from its first row to the last
	 * written row. Parts of other types are ignored.
	 */
	protected void MargenSameField(_Part pPart) {
		if (pPart == null)
			return ;
		
		if (pPart.getType() != _Part.enumPosType.enumPosBody)
			return ;
		
		int nTotalField = pPart.getFieldCount();
		for (int nFieldNo=0; nFieldNo<nTotalField; nFieldNo++) {
			_Field pField = pPart.getField(nFieldNo);
			if (pField.getVExtern() == _Field.MargenSame) {
				this.MargenVExternField(null, pPart, pField);
			}
		}
	}
}
