/*
 * Keeps an ordered list of key and value strings, looked up by linear scan, and fills it in one of
 * two ways chosen by m_nType. Type 1 runs the stored SQL and takes each row's first column as key
 * and second as value. Type 2 maps a result set's column labels to their zero-based column index.
 * Either filler does nothing when the type does not match.
 */
package qreport123.com;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

class _QMaps extends ArrayList<_QMap>
{
	private static final long serialVersionUID = -750825656282458858L;
	private String  sSQL = "";
	private String sFieldName = "";
	private String sDataSource = "";
	private int    m_nType = 0; //1;Sql  2:Rs
	private int    m_nDelLenAtStart = 0;
	private int    m_nDelLenAtEnd = 0;

	/**
	 * Replaces the value of the first entry with this key, otherwise appends, so a key repeated in
	 * query rows keeps the last value read.
	 */
	public void setValue(String sKey,String  sValue)
	{
		int n = size();
		_QMap pMap;
		for(int i=0; i < n; i++)
		{
			pMap = get(i);
			if( pMap.sKey.equals(sKey) )
			{
				pMap.sValue = sValue;
				return;
			}
		}
		pMap = new _QMap();
		pMap.sKey = sKey;
		pMap.sValue = sValue;
		
		add(pMap);
	}
    /**
     * Returns an empty string, not null, for an unknown key.
     */
    public String getValue(String sKey)
    {
    	_QMap pMap;
    	int n = size();
    	for(int i=0; i < n; i++)
    	{
    		pMap = get(i);
    		if( pMap.sKey.equals(sKey)) return pMap.sValue;
    	}
    	
    	return "";
    }	
 	public String  getFieldName( )  
 	{
 		return sFieldName;
 	}
 	public void setFieldName(String fieldName) 
 	{
 		this.sFieldName = fieldName;
 	}
 	public String  getSQL( )  
 	{
 		return sSQL;
 	}
 	
 	public void   setSQL( String     ssql )  
 	{
 		this.sSQL = ssql;
 	}
 	public static void InitMapFromSQL(_QMaps pMap, String  sSQL,Connection conn  )
 	{
 		if( pMap == null ) return;
 		if( conn == null ) return;
 		if( sSQL == null ) return;
 		if( sSQL.length() == 0 ) return;
 		if( pMap.getType() != 1) return;
 		// The map is emptied before querying, so after a failed query it holds only the rows read
 		// before the error.
 		pMap.clear();
 		PreparedStatement  statement1 = null;
 		ResultSet rs = null;
 		try 
 		{
			statement1=conn.prepareStatement(sSQL,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
			rs = statement1.executeQuery();
			while (rs.next()) 
			 {
				 String  sKey = _common.getFieldValueAsString(rs,1);
				 String  sValue = _common.getFieldValueAsString(rs,2);
				 pMap.setValue(sKey, sValue);
			 }					
		} 
 		catch (SQLException e)
		{
 			e.printStackTrace();
		}
		finally
		{
			_common.CloseStatement(statement1);
		}
 		
 	}
 	public int     getDelLenAtEnd4FieldDic(  )
	{
		return m_nDelLenAtEnd;
	}
	public void    setDelLenAtEndFieldDic(int delLenAtEnd)
	{
		m_nDelLenAtEnd = delLenAtEnd;
	}
	public int     getDelLenAtStartFieldDic(  )
	{
		return m_nDelLenAtStart;
	}
	
	public void    setDelLenAtStartFieldDic(int delLenAtStart)
	{
		m_nDelLenAtStart = delLenAtStart;
	}


	public int  getType() 
	{
		return m_nType;
	}

	public void setType(int type) 
	{
		this.m_nType = type;
	}


	/**
	 * Unlike the SQL filler, this does not clear existing entries first; matching labels overwrite
	 * them.
	 */
	public void InitMapFromRecordSet(ResultSet rs)
	{
		if( rs == null ){ return ;};
		if(m_nType != 2 ){return;}
		
		
		try 
		{
			ResultSetMetaData rsMe = rs.getMetaData();
			int  nTotalField =rsMe.getColumnCount();
			 
			// Columns are trimmed at both ends; e.g. six columns with start 1 and end 2 keep
			// indexes 1 to 3, mapping the labels of columns 2 to 4 to "1", "2" and "3".
			nTotalField -= m_nDelLenAtEnd;
			int nFieldNo;
			for(nFieldNo = m_nDelLenAtStart; nFieldNo < nTotalField; nFieldNo++ )
			{
				String  sKey = rsMe.getColumnLabel(nFieldNo+1);
				String sValue = String.format("%d", nFieldNo );
				setValue(sKey,sValue );
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}

	void InitMapFromSQL(Connection conn)
	{
		if( m_nType != 1) return;
		InitMapFromSQL(this, sSQL,conn  );
	}

	public String getDataSource()
	{
		return sDataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.sDataSource = dataSource;
	}
}
