/*
 * Runs a report's query and turns the report layout into output: the column layout is first
 * reshaped by the map-driven column areas, then Title and Top parts are written, one set of Body
 * parts per record with group parts opened and closed as their keys change, then Bottom parts and
 * finally every aggregate value. Subclasses produce the actual cells through the abstract hooks,
 * while this class decides the order. Export is the entry point and needs setReport and
 * setConnection first. A shared _TempValues list carries line numbers, open group keys and
 * collected aggregate inputs between all steps.
 */
package qreport123.com;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * The report engine: runs the report's query and decides which part, row and cell is written
 * when. The subclasses write the cells (_Export4Excel, _Export4Html).
 */
public abstract class _Export {
	// the free version exports this many records at most
	private static final int MAX_RECORDS_OF_FREE_VERSION = 120;

	/**
	 * One cell value: m_nType 0 is text, 1 a double (m_dbValue), 2 an integer (m_nValue).
	 */
	public static class FieldValue {
		public int m_nType = 0;
		public String m_sValue = "";
		public double m_dbValue = 0;
		public long m_nValue = 0;

		/**
		 * Integers print plainly; a double uses the field's Dot pattern only when it holds a '.'
		 * after its first character and no "--", so Dot "0.00" turns 1.5 into "1.50"; otherwise a
		 * whole double drops its fraction (8.0 gives "8").
		 */
		public String GetValueAsString(_Field pField) {
			if (m_nType == 2)
				return String.valueOf(m_nValue);
			if (m_nType != 1)
				return m_sValue;
			if (pField != null && pField.getDot().indexOf("--") < 0 && pField.getDot().indexOf(".") > 0)
				return new DecimalFormat(pField.getDot()).format(m_dbValue);
			if (m_dbValue == (long) m_dbValue)
				return String.valueOf((long) m_dbValue);
			return String.valueOf(m_dbValue);
		}

		// A text that does not parse as the number type asked for stays text.
		public void SetValue(String sValue, int nType) {
			m_sValue = sValue;
			m_nType = 0;
			try {
				if (nType == 1)
					m_dbValue = Double.parseDouble(sValue.trim());
				if (nType == 2)
					m_nValue = Long.parseLong(sValue.trim());
				// Reached only if no parse threw, so a numeric m_nType always has its number field
				// filled; m_sValue keeps the raw text in every case.
				m_nType = nType;
			} catch (NumberFormatException e) {
			}
		}

		public FieldValue Clone() {
			FieldValue v = new FieldValue();
			v.m_nType = m_nType;
			v.m_sValue = m_sValue;
			v.m_dbValue = m_dbValue;
			v.m_nValue = m_nValue;
			return v;
		}

		/**
		 * Compares type plus the rendering without a Dot pattern, so integer 2 and double 2.0
		 * differ by type even though both render "2".
		 */
		public boolean Same(FieldValue v) {
			return v != null && m_nType == v.m_nType && GetValueAsString(null).equals(v.GetValueAsString(null));
		}
	}

	/**
	 * What the export keeps of one part (named part.Name()) or one aggregate field (named by its
	 * placeholder).
	 */
	public static class _TempValue {
		public String sName = "";
		/**
		 * Physical output line on which an aggregate field was written, recorded by WritePart.
		 */
		public int nPhysicsLineNoInAll = -1;
		/**
		 * Physical lines written while this group is open; cleared each time the group reopens.
		 */
		public ArrayList<Integer> m_aryChildLineNos = new ArrayList<Integer>();
		public int nPhysicsFistChildLineNoInGroup = -1;
		/**
		 * Body: record count inside the current innermost group; group: count of groups at this
		 * level inside its parent; Title, Top and Bottom: 1.
		 */
		public long nLogicLineNo = 0;
		public String sGroupKey = null; // null while the group is not open
		/**
		 * Numbers reported by child rows to an aggregate field; emptied when its group reopens.
		 */
		public ArrayList<Double> m_aryChildValues = new ArrayList<Double>();
	}

	public static class _TempValues extends ArrayList<_TempValue> {
		private static final long serialVersionUID = 1L;
		/**
		 * Lines written so far across all parts, which is also the number the next written line
		 * gets.
		 */
		public int nPhysicsLineNoInAll = 0;
		/**
		 * First physical line of a Body or group part; stays -1 until one is exported.
		 */
		public int nPhysicsLineNo4FirstGroup = -1;

		/**
		 * Linear search by exact name; with bCreate a miss appends a new entry, so every later
		 * lookup with that name shares the same object.
		 */
		public _TempValue FindTempValue(String sName, boolean bCreate) {
			for (int i = 0; i < size(); i++) {
				if (get(i).sName.equals(sName))
					return get(i);
			}
			if (!bCreate)
				return null;

			_TempValue p = new _TempValue();
			p.sName = sName;
			add(p);
			return p;
		}
	}

	protected _Report m_port = null;
	protected Connection m_con = null;
	protected Map<String, FieldValue> mapVExternValues = new HashMap<String, FieldValue>();
	/**
	 * Filled by FindErrorFields: each field lying in the columns of a group's MargenAll field,
	 * mapped to that group field.
	 */
	protected Map<_Field, _Field> m_mapErrorField4VExtern = new HashMap<_Field, _Field>();
	protected boolean m_bMoreThan50Flag4NoLicenseUser = false;
	protected _TempValues m_exporttempvalues = new _TempValues();

	private ArrayList<_Part> m_aryGroups = new ArrayList<_Part>(); // group levels, outermost first
	private ArrayList<_Part> m_aryTotalParts = new ArrayList<_Part>(); // Title, Top and Bottom parts, in report order
	private Map<String, Connection> m_mapConns = new HashMap<String, Connection>(); // <OtherConn> opened by this export

	/**
	 * ExportBefore and ExportAfter bracket the whole output, PartBefore and PartAfter each written
	 * part, LineBefore and LineAfter each row; ExportField is called once per grid cell, with a
	 * null field for a blank cell.
	 */
	protected abstract boolean ExportField(FieldValue v, Connection conn, ResultSet rs, _Part pPart, _Field pField, int nCurrentHLineNo);
	protected abstract boolean ExportBefore();
	protected abstract boolean ExportAfter();
	protected abstract boolean PartBefore(_Part pPart);
	protected abstract boolean PartAfter(_Part pPart);
	protected abstract boolean LineBefore(Connection conn, ResultSet rs, _Part pPart, int nVLineNo);
	protected abstract boolean LineAfter(_Part pPart, int nVLineNo);
	protected abstract void ShowMsg(String sText);
	protected abstract int getOutType();
	protected abstract void WriteValueToParent(FieldValue v, Connection conn, ResultSet rs, _Field pField, _Part pPart, _TempValue pTempValue, String sParentTempValueName);
	protected abstract void GroupPart(_Part pPart, _TempValue pTempValue, ArrayList<String> aryGroupKeys);
	protected abstract boolean MargenVExternField(_Part pParentPart, _Part pPart, _Field pField);
	protected abstract void MargenSameField(_Part pPart);

	public void setReport(_Report port) {
		m_port = port;
	}

	public void setConnection(Connection con) {
		m_con = con;
	}

	public boolean Export() {
		if (m_port == null || m_con == null)
			return false;

		_Report.Param4Status pStatus = m_port.m_param4Status;
		ShowMsg(pStatus.getMsgReadCountOfRecordset());
		ResultSet rs = _common.CreateRecordset(m_con, m_port.GetSQL());
		if (rs == null)
			return false;

		// All per-run state is reset here, so the same object can export more than once.
		m_exporttempvalues = new _TempValues();
		mapVExternValues.clear();
		m_mapErrorField4VExtern.clear();
		m_bMoreThan50Flag4NoLicenseUser = false;
		// Parts that are neither group nor body (Title, Top, Bottom) become the parents that
		// collect aggregates when there is no group.
		m_aryGroups = PartsOfType(_Part.enumPosType.enumPosGroup);
		ArrayList<_Part> aryBodies = PartsOfType(_Part.enumPosType.enumPosBody);
		m_aryTotalParts = new ArrayList<_Part>();
		for (int nPartNo = 0; nPartNo < m_port.getPartCount(); nPartNo++) {
			_Part pPart = m_port.getPart(nPartNo);
			if (pPart.getType() != _Part.enumPosType.enumPosGroup && pPart.getType() != _Part.enumPosType.enumPosBody)
				m_aryTotalParts.add(pPart);
		}
		try {
			// getRow on the last row gives the record count, 0 for an empty result set; this needs
			// a scrollable result set.
			rs.last();
			int nRecordCount = rs.getRow();
			if (nRecordCount == 0 && m_port.IsFinishWhenNoData())
				return true;

			// Maps load first because ExtendHExterns repeats columns once per map entry, and
			// FindErrorFields must see the columns after that extension; output starts only once
			// the layout is final.
			LoadMaps(rs);
			ExtendHExterns();
			FindErrorFields();
			ExportBefore();

			rs.first();
			ShowMsg(pStatus.getMsgExportingTitleLine());
			WriteParts(rs, _Part.enumPosType.enumPosTitle);
			ShowMsg(pStatus.getMsgExportingTopLine());
			WriteParts(rs, _Part.enumPosType.enumPosTop);

			// With MaxLen 2 the cap becomes 2 and the flag stays false; with MaxLen 500 and 121
			// records the cap stays 120, the flag turns true and 120 records are written.
			int nLimit = MAX_RECORDS_OF_FREE_VERSION;
			if (m_port.getLenLimitedData() > 0 && m_port.getLenLimitedData() < nLimit)
				nLimit = m_port.getLenLimitedData();
			else
				m_bMoreThan50Flag4NoLicenseUser = nRecordCount > nLimit;
			int nExport = Math.min(nRecordCount, nLimit);

			long nBodyLineNo = 0;
			for (int nRecordNo = 1; nRecordNo <= nExport; nRecordNo++) {
				rs.absolute(nRecordNo);
				ShowMsg(pStatus.getStatusProcessTemplate().replace("[Position]", "" + nRecordNo).replace("[RecordCount]", "" + nRecordCount));

				// A level below the group count means that level and every inner one start a new
				// group on this record.
				int nLevel = FirstChangedGroup(rs);
				if (nLevel < m_aryGroups.size()) {
					if (nRecordNo > 1) {
						// the closed groups end on the record before this one
						rs.absolute(nRecordNo - 1);
						CloseGroups(rs, nLevel, aryBodies);
						rs.absolute(nRecordNo);
					}
					OpenGroups(rs, nLevel);
					// Body numbering restarts inside each new innermost group.
					nBodyLineNo = 0;
				}

				nBodyLineNo++;
				for (_Part pBody : aryBodies) {
					m_exporttempvalues.FindTempValue(pBody.Name(), true).nLogicLineNo = nBodyLineNo;
					WritePart(rs, pBody);
				}
			}

			ShowMsg(pStatus.getMsgExportingSumLine());
			// With no records no group was opened, so there is nothing to close; Bottom is still
			// written and its aggregates come out 0.
			if (nExport > 0) {
				rs.absolute(nExport);
				CloseGroups(rs, 0, aryBodies);
				// the merges that have no parent
				if (m_aryGroups.size() == 0) {
					for (_Part pBody : aryBodies) {
						MargenSameField(pBody);
						MargenAllFields(null, pBody);
					}
				} else {
					MargenAllFields(null, m_aryGroups.get(0));
				}
			}

			ShowMsg(pStatus.getMsgExportingBottomLine());
			WriteParts(rs, _Part.enumPosType.enumPosBottom);
			// Title, Top and Bottom aggregates are computed only now, after every body value has
			// reached them; until then those parts hold their placeholder text.
			for (_Part pPart : m_aryTotalParts)
				WriteAggregates(rs, pPart);

			ExportAfter();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after the early return for an empty result too, closing the statement, the
			// result set and every connection GetConnection opened.
			try {
				rs.getStatement().close();
				rs.close();
				for (Connection conn : m_mapConns.values())
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			m_mapConns.clear();
		}

		return true;
	}

	private ArrayList<_Part> PartsOfType(_Part.enumPosType nType) {
		ArrayList<_Part> aryParts = new ArrayList<_Part>();
		for (int nPartNo = 0; nPartNo < m_port.getPartCount(); nPartNo++) {
			if (m_port.getPart(nPartNo).getType() == nType)
				aryParts.add(m_port.getPart(nPartNo));
		}
		return aryParts;
	}

	private void WriteParts(ResultSet rs, _Part.enumPosType nType) {
		for (_Part pPart : PartsOfType(nType)) {
			// These parts are written once, so a Number field in them shows 1.
			m_exporttempvalues.FindTempValue(pPart.Name(), true).nLogicLineNo = 1;
			WritePart(rs, pPart);
		}
	}

	// Type 1 (SQL) and type 2 (FieldName) maps; natural maps are read with the XML.
	private void LoadMaps(ResultSet rs) {
		for (_QMaps pMap : m_port.classes) {
			if (pMap.getType() == 1)
				pMap.InitMapFromSQL(GetConnection(pMap.getDataSource()));
			else if (pMap.getType() == 2)
				pMap.InitMapFromRecordSet(rs);
		}
	}

	private _QMaps FindMap(String sFieldName) {
		for (_QMaps pMap : m_port.classes) {
			if (pMap.getFieldName().equalsIgnoreCase(sFieldName))
				return pMap;
		}
		return null;
	}

	// A named <OtherConn> is opened once per export; an empty or unknown name uses m_con.
	private Connection GetConnection(String sDataSource) {
		// A named source is opened once and cached until Export closes it; a failed open returns
		// null to the caller, and a name matching no <OtherConn> falls back to m_con.
		if (sDataSource == null || sDataSource.length() == 0)
			return m_con;
		if (m_mapConns.containsKey(sDataSource))
			return m_mapConns.get(sDataSource);

		for (_Report.Conn pConn : m_port.getConns()) {
			if (!pConn.sName.equalsIgnoreCase(sDataSource))
				continue;
			try {
				Connection conn = DriverManager.getConnection(pConn.sConn);
				m_mapConns.put(sDataSource, conn);
				return conn;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return m_con;
	}

	/**
	 * Repeats the columns of each area once for each entry of the class map named by its Dic,
	 * inner areas first, then clears the areas so that the report is extended only once.
	 */
	private void ExtendHExterns() {
		_HExterns aryAreas = m_port.m_externs;
		for (int nAreaNo = 0; nAreaNo < aryAreas.size(); nAreaNo++) {
			_HExtern pArea = aryAreas.get(nAreaNo);
			_QMaps pMap = FindMap(pArea.sDic);
			if (pMap == null || pMap.size() == 0)
				continue;

			// Example: a map of 3 entries over columns 1..2 gives 2 extra copies of width 2, so
			// every column right of the area moves 4 places.
			int nCopies = pMap.size() - 1;
			int nWidth = pArea.nRight - pArea.nLeft + 1;
			int nShift = nCopies * nWidth;

			// With HLines 0,40,120,200 and area 1..2 the rebuild yields
			// 0,40,120,160,240,280,360,440: after the area's right line the widths 40 and 80 are
			// appended twice and later lines move by 240. The area's left column must be at least
			// 1, since the widths read the line before it.
			ArrayList<Integer> aryLines = new ArrayList<Integer>();
			for (int i = 0; i < m_port.getHLineCount(); i++)
				aryLines.add(m_port.getHLine(i));
			m_port.RemoveAllHLine();
			int nExtra = 0;
			for (int i = 0; i < aryLines.size(); i++) {
				m_port.AddHLine(aryLines.get(i) + nExtra);
				if (i != pArea.nRight)
					continue;
				for (int k = 0; k < nCopies; k++) {
					for (int c = pArea.nLeft; c <= pArea.nRight; c++) {
						nExtra += aryLines.get(c) - aryLines.get(c - 1);
						m_port.AddHLine(aryLines.get(pArea.nRight) + nExtra);
					}
				}
			}

			for (int nPartNo = 0; nPartNo < m_port.getPartCount(); nPartNo++) {
				_Part pPart = m_port.getPart(nPartNo);
				int nFieldCount = pPart.getFieldCount();
				// The count is taken before copies are added, so copies appended to the part are
				// not visited again.
				for (int nFieldNo = 0; nFieldNo < nFieldCount; nFieldNo++) {
					_Field pField = pPart.getField(nFieldNo);
					// Fields right of the area move, fields inside it are repeated, fields
					// spanning it widen; a field only partly overlapping the area is left as it
					// is.
					if (pField.getLeft() > pArea.nRight) {
						pField.setLeft(pField.getLeft() + nShift);
						pField.setRight(pField.getRight() + nShift);
					} else if (pField.getLeft() >= pArea.nLeft && pField.getRight() <= pArea.nRight) {
						// Copy 0 is the original field itself, which takes the first map entry;
						// copy k lies k area widths to the right and takes entry k.
						for (int k = 0; k <= nCopies; k++) {
							_Field pCopy = pField;
							if (k > 0) {
								pCopy = new _Field();
								pField.Clone(pCopy);
								pCopy.setDataSource(pField.getDataSource());
								pCopy.setLeft(pField.getLeft() + k * nWidth);
								pCopy.setRight(pField.getRight() + k * nWidth);
								pPart.AddField(pCopy);
							}
							if (pField.getHExternDic().equalsIgnoreCase(pArea.sDic))
								SetExternText(pCopy, pMap.get(k));
						}
					} else if (pField.getLeft() <= pArea.nLeft && pField.getRight() >= pArea.nRight) {
						pField.setRight(pField.getRight() + nShift);
					}
				}
			}

			// the areas still to come move or widen the same way
			for (int j = nAreaNo + 1; j < aryAreas.size(); j++) {
				_HExtern pOther = aryAreas.get(j);
				if (pOther.nLeft > pArea.nRight) {
					pOther.nLeft += nShift;
					pOther.nRight += nShift;
				} else if (pOther.nLeft <= pArea.nLeft && pOther.nRight >= pArea.nRight) {
					pOther.nRight += nShift;
				}
			}
		}
		// Clearing the areas keeps a later Export from extending the layout a second time.
		aryAreas.deleteAll();
	}

	private void SetExternText(_Field pField, _QMap pEntry) {
		switch (pField.getType()) {
		case enumFieldExternKeyName:
		case enumFieldExternKeyNameFieldValue:
			pField.setText(pEntry.sKey);
			break;
		case enumFieldExternKeyValue:
		case enumFieldExternKeyValueFieldValue:
			pField.setText(pEntry.sValue);
			break;
		default:
			break;
		}
	}

	// A MargenAll field of a group swallows the fields of the inner parts in its columns.
	private void FindErrorFields() {
		for (int nLevel = 0; nLevel < m_aryGroups.size(); nLevel++) {
			for (_Field pGroupField : m_aryGroups.get(nLevel)) {
				if (pGroupField.getVExtern() != _Field.MargenAll)
					continue;
				for (int nPartNo = 0; nPartNo < m_port.getPartCount(); nPartNo++) {
					_Part pPart = m_port.getPart(nPartNo);
					// Only deeper group parts and Body parts are checked; Title, Top and Bottom
					// have level -1 and are skipped.
					if (GroupLevel(pPart) <= nLevel && pPart.getType() != _Part.enumPosType.enumPosBody)
						continue;
					for (_Field pField : pPart) {
						// Column ranges overlap: a group field over columns 2..3 catches a field
						// over 3..4.
						if (pField.getRight() >= pGroupField.getLeft() && pField.getLeft() <= pGroupField.getRight())
							m_mapErrorField4VExtern.put(pField, pGroupField);
					}
				}
			}
		}
	}

	// the level of a group part, -1 for any other part
	private int GroupLevel(_Part pPart) {
		for (int i = 0; i < m_aryGroups.size(); i++) {
			if (m_aryGroups.get(i) == pPart)
				return i;
		}
		return -1;
	}

	private String GroupKey(ResultSet rs, _Part pGroup) {
		String sKey = _common.getFieldValueAsString(rs, pGroup.getKey());
		// The raw key is cut down only when a key position or length is set.
		if (pGroup.getGroupKeyLen() > 0 || pGroup.getGroupKeyPos() > 0)
			sKey = _common.getSubString(sKey, pGroup.getGroupKeyPos(), pGroup.getGroupKeyLen(), pGroup.getGroupKeyOutLen(), pGroup.getGroupKeyType(), pGroup.getGroupKey());
		return sKey;
	}

	// the outermost level whose key differs from the open one; the level count when none does
	private int FirstChangedGroup(ResultSet rs) {
		// A closed level has a null key, which no key equals, so the first record returns 0 and
		// every level opens; with no groups the result is 0, the group count, so no group handling
		// happens.
		for (int i = 0; i < m_aryGroups.size(); i++) {
			_Part pGroup = m_aryGroups.get(i);
			if (!GroupKey(rs, pGroup).equals(m_exporttempvalues.FindTempValue(pGroup.Name(), true).sGroupKey))
				return i;
		}
		return m_aryGroups.size();
	}

	private void OpenGroups(ResultSet rs, int nLevel) {
		ArrayList<String> aryKeys = new ArrayList<String>();
		for (int i = 0; i < m_aryGroups.size(); i++) {
			_Part pGroup = m_aryGroups.get(i);
			_TempValue pTempValue = m_exporttempvalues.FindTempValue(pGroup.Name(), true);
			// Keys of outer, unchanged levels are collected too, so GroupPart receives the key
			// path from the outermost level down to this one.
			aryKeys.add(GroupKey(rs, pGroup));
			if (i < nLevel)
				continue;

			pTempValue.sGroupKey = aryKeys.get(i);
			// When level 0 moves from key A to B its count goes 1 to 2 while level 1 restarts at
			// 1.
			pTempValue.nLogicLineNo = (i == nLevel) ? pTempValue.nLogicLineNo + 1 : 1;
			pTempValue.m_aryChildLineNos.clear();
			pTempValue.nPhysicsFistChildLineNoInGroup = -1;
			for (_Field pField : pGroup) {
				if (IsAggregate(pField))
					m_exporttempvalues.FindTempValue(TempValueName(pGroup, pField), true).m_aryChildValues.clear();
			}
			GroupPart(pGroup, pTempValue, new ArrayList<String>(aryKeys));
			// With IsWriteGroupToTop the group is written when it opens, above its bodies;
			// otherwise CloseGroups writes it after them.
			if (m_port.IsWriteGroupToTop())
				WritePart(rs, pGroup);
		}
	}

	// closes the open levels from the innermost one out to nLevel
	private void CloseGroups(ResultSet rs, int nLevel, ArrayList<_Part> aryBodies) {
		// Innermost first, so inner merges and aggregates are finished before the level that
		// contains them.
		for (int i = m_aryGroups.size() - 1; i >= nLevel; i--) {
			_Part pGroup = m_aryGroups.get(i);
			// The innermost group merges across its Body parts; an outer group merges across the
			// next inner group part.
			if (i == m_aryGroups.size() - 1) {
				for (_Part pBody : aryBodies) {
					MargenSameField(pBody);
					MargenAllFields(pGroup, pBody);
				}
			} else {
				MargenAllFields(pGroup, m_aryGroups.get(i + 1));
			}
			if (!m_port.IsWriteGroupToTop())
				WritePart(rs, pGroup);
			WriteAggregates(rs, pGroup);
			// A null key marks the level closed, so FirstChangedGroup sees it as changed on the
			// next record.
			m_exporttempvalues.FindTempValue(pGroup.Name(), true).sGroupKey = null;
		}
	}

	private void MargenAllFields(_Part pParentPart, _Part pPart) {
		for (_Field pField : pPart) {
			if (pField.getVExtern() == _Field.MargenAll)
				MargenVExternField(pParentPart, pPart, pField);
		}
	}

	private static boolean IsAggregate(_Field pField) {
		switch (pField.getType()) {
		case enumFieldSumChild:
		case enumFieldAverageChild:
		case enumFieldMaxChild:
		case enumFieldMinChild:
			return true;
		default:
			return false;
		}
	}

	private static String TempValueName(_Part pPart, _Field pField) {
		// A field at Left 3, Top 1 in part P gives "[>--TEMPVALUE--<:P,3,1]"; getFieldValue writes
		// this as the field's text.
		return String.format("[>--TEMPVALUE--<:%s,%d,%d]", pPart.Name(), pField.getLeft(), pField.getTop());
	}

	// Each aggregate field of the part computes what it collected and writes it where it stands.
	private void WriteAggregates(ResultSet rs, _Part pPart) {
		for (_Field pField : pPart) {
			if (!IsAggregate(pField))
				continue;
			String sName = TempValueName(pPart, pField);
			_TempValue pTempValue = m_exporttempvalues.FindTempValue(sName, true);
			ArrayList<Double> aryValues = pTempValue.m_aryChildValues;
			double dbSum = 0;
			// An empty list gives 0 for sum, average, max and min alike, as with a MinChild whose
			// column has no numeric body field.
			double dbMax = aryValues.isEmpty() ? 0 : aryValues.get(0);
			double dbMin = dbMax;
			for (double db : aryValues) {
				dbSum += db;
				dbMax = _common.Max(dbMax, db);
				dbMin = _common.Min(dbMin, db);
			}

			FieldValue v = new FieldValue();
			v.m_nType = 1;
			if (pField.getType() == _Field.enumFieldType.enumFieldSumChild)
				v.m_dbValue = dbSum;
			else if (pField.getType() == _Field.enumFieldType.enumFieldAverageChild)
				v.m_dbValue = aryValues.isEmpty() ? 0 : dbSum / aryValues.size();
			else if (pField.getType() == _Field.enumFieldType.enumFieldMaxChild)
				v.m_dbValue = dbMax;
			else
				v.m_dbValue = dbMin;
			// The subclass gets the placeholder name and the entry holding the physical line on
			// which that field was written.
			WriteValueToParent(v, m_con, rs, pField, pPart, pTempValue, sName);
		}
	}

	/**
	 * Writes the rows of one part on the grid: the field whose Left,Top is a cell gets its value,
	 * a cell no field covers gets a blank, a cell covered by an earlier field gets nothing.
	 */
	private void WritePart(ResultSet rs, _Part pPart) {
		// Body parts count every group level as open; a group part counts only its outer levels,
		// so its own row is not a child of itself; other parts get -1.
		int nOpenGroups = pPart.getType() == _Part.enumPosType.enumPosBody ? m_aryGroups.size() : GroupLevel(pPart);
		PartBefore(pPart);
		// Rows and columns start at 1 because they lie between boundary lines: VLine "0,30" gives
		// one row, HLine 0,40,120,200 three columns.
		for (int nRow = 1; nRow < pPart.getVLineCount(); nRow++) {
			LineBefore(m_con, rs, pPart, nRow);
			for (int nCol = 1; nCol < m_port.getHLineCount(); nCol++) {
				_Field pField = pPart.FindFieldByLeftTop(nCol, nRow);
				if (pField == null) {
					// A cell covered by a field starting elsewhere is skipped entirely; a cell no
					// field covers gets an empty value.
					if (!pPart.IsIncludeByFields(nCol, nRow))
						ExportField(new FieldValue(), m_con, rs, pPart, null, nCol);
					continue;
				}
				FieldValue v = new FieldValue();
				getFieldValue(m_con, rs, pField, pPart, v);
				if (IsAggregate(pField))
					m_exporttempvalues.FindTempValue(TempValueName(pPart, pField), true).nPhysicsLineNoInAll = m_exporttempvalues.nPhysicsLineNoInAll;
				ExportField(v, m_con, rs, pPart, pField, nCol);
				if (pPart.getType() == _Part.enumPosType.enumPosBody)
					ReportDataToParent(pPart, pField, v);
			}
			LineAfter(pPart, nRow);
			// A part that is not exported takes no line number and is not added to any group's
			// child lines.
			if (!pPart.IsExport())
				continue;

			int nLineNo = m_exporttempvalues.nPhysicsLineNoInAll;
			if (nOpenGroups >= 0 && m_exporttempvalues.nPhysicsLineNo4FirstGroup < 0)
				m_exporttempvalues.nPhysicsLineNo4FirstGroup = nLineNo;
			for (int i = 0; i < nOpenGroups; i++) {
				_TempValue pTempValue = m_exporttempvalues.FindTempValue(m_aryGroups.get(i).Name(), true);
				pTempValue.m_aryChildLineNos.add(nLineNo);
				if (pTempValue.nPhysicsFistChildLineNoInGroup < 0)
					pTempValue.nPhysicsFistChildLineNoInGroup = nLineNo;
			}
			m_exporttempvalues.nPhysicsLineNoInAll++;
		}
		PartAfter(pPart);
	}

	protected long GetCurrentLogicLineNo(_Part pPart) {
		return m_exporttempvalues.FindTempValue(pPart.Name(), true).nLogicLineNo;
	}

	protected void getFieldValue(Connection conn, ResultSet rs, _Field pField, _Part pPart, FieldValue v) {
		String sText = pField.getText();
		// Clears any value left from an earlier call before the type-specific value is set.
		v.SetValue("", 0);
		switch (pField.getType()) {
		case enumFieldText:
		case enumFieldExpression:
			v.SetValue(ReplaceValue(conn, rs, pPart, pField, sText), 0);
			break;
		case enumFieldExternKeyName:
		case enumFieldExternKeyValue:
			v.SetValue(sText, 0);
			break;
		case enumFieldField:
			GetColumnValue(rs, sText, false, v);
			break;
		case enumFieldFieldID:
			GetColumnValue(rs, sText, true, v);
			break;
		case enumFieldExternKeyNameFieldValue:
		case enumFieldExternKeyValueFieldValue:
			// An all-digit text is taken as a zero-based column index, anything else as a column
			// name.
			GetColumnValue(rs, sText, sText.trim().matches("\\d+"), v);
			break;
		case enumFieldSQL:
			String sValue = _common.getValueFromSQL(GetConnection(pField.getDataSource()), ReplaceValue(conn, rs, pPart, pField, sText));
			v.SetValue(sValue == null ? "" : sValue, 0);
			break;
		case enumFieldNumber:
			// Number fields show the part's logic line number, e.g. 1 to 5 for five bodies in one
			// group.
			v.SetValue("" + GetCurrentLogicLineNo(pPart), 2);
			break;
		default:
			// an aggregate shows its placeholder until its group closes
			v.SetValue(TempValueName(pPart, pField), 0);
			return;
		}

		// Only Expression fields change here: "([COLUMN-qty] + 1) * [COLUMN-price]" for qty 2 and
		// price 1.50 evaluates to 4.5 and becomes a double, while "[COLUMN-name]" fails to
		// evaluate, stays "ant" and stays text. A value changed by a map becomes text.
		String sValue = v.GetValueAsString(pField);
		String sScript = TranValueByScripts(conn, rs, pPart, pField, sValue);
		if (!sScript.equals(sValue))
			v.SetValue(sScript, 1);
		String sMap = m_port.TranValueByMaps(pField, sScript);
		if (!sMap.equals(sScript))
			v.SetValue(sMap, 0);
	}

	// The column named, or at the zero-based index given, typed from its SQL type; NULL is empty text.
	private void GetColumnValue(ResultSet rs, String sColumn, boolean bByIndex, FieldValue v) {
		try {
			// The index is zero-based, JDBC columns start at 1, so index 2 reads the third column.
			int nColumn = bByIndex ? _common.String2Integer(sColumn.trim()) + 1 : rs.findColumn(sColumn.trim());
			String sValue = rs.getString(nColumn);
			// A NULL column leaves the empty text that getFieldValue set; an SQL error leaves the
			// value unchanged.
			if (sValue == null)
				return;
			switch (rs.getMetaData().getColumnType(nColumn)) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				v.SetValue(sValue, 2);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				v.SetValue(sValue, 1);
				break;
			default:
				v.SetValue(sValue, 0);
			}
		} catch (SQLException e) {
		}
	}

	// An Expression field's text is evaluated as arithmetic; any other text passes unchanged.
	protected String TranValueByScripts(Connection conn, ResultSet rs, _Part pPart, _Field pField, String sValue) {
		if (pField == null || pField.getType() != _Field.enumFieldType.enumFieldExpression)
			return sValue;
		try {
			// evaluate returns a double, so 8 comes back as "8.0", which SetValue parses and
			// GetValueAsString prints as "8".
			return String.valueOf(new ExpressionBuilder(sValue).build().evaluate());
		} catch (RuntimeException e) {
			return sValue;
		}
	}

	// Hands a numeric value to each aggregate field of the parent parts in the same column.
	protected void ReportDataToParent(_Part pPart, _Field pField, FieldValue v) {
		// Text values carry no number, so only integer and double values reach an aggregate.
		if (pPart == null || pField == null || v == null || v.m_nType == 0)
			return;

		int nLevel = pPart.getType() == _Part.enumPosType.enumPosBody ? m_aryGroups.size() : GroupLevel(pPart);
		if (nLevel < 0)
			return;
		// Body parts report to the innermost group, a group at level L to level L-1; with no
		// group, or from level 0, the Title, Top and Bottom parts collect instead.
		List<_Part> aryParents = nLevel > 0 ? m_aryGroups.subList(nLevel - 1, nLevel) : m_aryTotalParts;
		for (_Part pParent : aryParents) {
			for (_Field pParentField : pParent) {
				if (IsAggregate(pParentField) && pParentField.getLeft() == pField.getLeft())
					m_exporttempvalues.FindTempValue(TempValueName(pParent, pParentField), true).m_aryChildValues.add(v.m_nType == 2 ? v.m_nValue : v.m_dbValue);
			}
		}
	}

	// Puts in the report parameters, then each [COLUMN-name] by that column's value in the current record.
	protected String ReplaceValue(Connection conn, ResultSet rs, _Part pPart, _Field pField, String sText) {
		return ReplaceValue(conn, rs, pPart, pField, sText, false);
	}

	// bHtml: the text is HTML, so the column values are escaped
	protected String ReplaceValue(Connection conn, ResultSet rs, _Part pPart, _Field pField, String sText, boolean bHtml) {
		// Parameters are replaced first, so parameters inside the text are expanded but bracketed
		// text inside a column value is not.
		String sResult = m_port.ReplaceStringByParamter(sText);
		int nStart = sResult.indexOf("[COLUMN-");
		while (nStart >= 0) {
			int nEnd = sResult.indexOf("]", nStart);
			if (nEnd < 0)
				break;
			// The column name starts 8 characters in, after "[COLUMN-"; an unclosed token stops
			// the loop.
			String sValue = rs == null ? "" : _common.getFieldValueAsString(rs, sResult.substring(nStart + 8, nEnd));
			if (bHtml)
				sValue = _common.EscapeHtml(sValue);
			sResult = sResult.substring(0, nStart) + sValue + sResult.substring(nEnd + 1);
			// The search resumes after the inserted value, so a value containing "[COLUMN-" is not
			// expanded again.
			nStart = sResult.indexOf("[COLUMN-", nStart + sValue.length());
		}
		return sResult;
	}
}
