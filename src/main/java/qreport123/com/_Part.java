/*
 * Holds the fields of one report section together with its kind (title, page head, group, detail
 * or page foot), its vertical line positions, its HTML row templates and, for group sections, how
 * the group key is cut out. ReadXML fills all of these from one XML element and its Fields and
 * HtmlTemplates descendants. The lookup and naming methods then read that state. Fields live in
 * the list itself, in the order they appear in the XML.
 */
package qreport123.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class _Part extends ArrayList<_Field>
{
	private static final long serialVersionUID = 4377693962637167782L;
	
	public  enum enumPosType
	{
			enumPosTitle,   //标题
			enumPosTop,     //页面头
			enumPosGroup,   //分组
			enumPosBody,    //明细
			enumPosBottom   //页面尾
	};
		
	/**
	 * Vertical line positions parsed from the comma-separated VLine attribute, kept in attribute
	 * order.
	 */
	private ArrayList<Integer>  m_VLines = null;


	private enumPosType    m_nType;
	private String    m_sKey;     //主键
	private boolean   m_bExport;  //是否导出
	/**
	 * Row templates keyed by the position of each child node under HtmlTemplates.
	 */
	public  Map<Integer,String> m_aryHtmlTemplates = null;
	/**
	 * Type, position and fill char are read only when KeyLen is above zero; otherwise they keep
	 * these defaults.
	 */
	private int m_nGroupKeyType = 1;
	private int    m_nGroupKeyLen = 0;
	private int    m_nGroupKeyOutLen = 0;
	private int    m_nGroupKeyPos = 0;
	private char   m_charGroupKey = '0';
	public _Part( )
	{
		super();
		m_bExport = true;
		m_aryHtmlTemplates = new HashMap<Integer,String>();
		m_nType = enumPosType.enumPosBody;
		m_VLines   = new ArrayList<Integer>();
	}
	public int getVLineCount( )
	{
		return m_VLines.size();
	}
	
	/**
	 * Returns -1 for any index outside the list instead of throwing.
	 */
	public int getVLine(int nLineNo)
	{
		if( nLineNo <  0) return -1;
		if( nLineNo >= m_VLines.size()) return -1;
		
		return m_VLines.get(nLineNo);
	}
	/**
	 * Linear scan that returns the first field whose top-left corner matches exactly, or null.
	 */
	public _Field FindByLeftTop(int nLeft,int nTop)
	{
		_Field pField;
		int n = size();
		for(int i=0; i < n; i++)
		{
			pField = get(i);
			if( pField.getLeft() == nLeft &&
					pField.getTop() == nTop ) return pField;
		}
		
		return null;		
	}
	public int getFieldCount()
	{
		return size();
	}
	public _Field getField(int nFieldNo)
	{
		if( nFieldNo < 0 ) return null;
		if( nFieldNo >= size() ) return null;
		
		return get(nFieldNo);
	}
	
	public void AddField(_Field pField )
	{
		add(pField);
	}
	
	public void RemoveAll()
	{
		clear();

		return;
	}
	public void RemoveField(int nFieldNo)
	{
		if( nFieldNo < 0 ) return;
		if( nFieldNo >= size() ) return;
		
		remove(nFieldNo);
		
		return;
	}

	/**
	 * True when the point lies inside any field, edges included; e.g. a field spanning 10 to 20
	 * across contains left 20 but not 21.
	 */
	public boolean IsIncludeByFields(int nLeft,int nTop)
   {
		int nFieldCount = size();
		int nFieldNo;
		_Field field;
		int l,t,r,b;
		for(nFieldNo=0;  nFieldNo < nFieldCount;nFieldNo++)
		{
			field = get(nFieldNo);
			l = field.getLeft(); t = field.getTop();
			r = field.getRight(); b = field.getBottom();
			if( nLeft >=l && nLeft <= r && 
				nTop >= t  && nTop  <= b ) return true;					
		}
		return false;
   }
	public _Field FindFieldByLeftTop(int nLeft,int nTop)
	{
		int nFieldCount = size();
		int nFieldNo;
		_Field field;
		
		for(nFieldNo=0;  nFieldNo < nFieldCount;nFieldNo++)
		{
			field = get(nFieldNo);
			if( field.getLeft() == nLeft && 
				field.getTop() == nTop ) return field;					
		}
		return null;
	}

	
	public boolean  ReadXML(Node  node)
	{
		Element pElement = (Element)node;
		String  sVLine;

		sVLine = _common.getAttribString(pElement,"VLine");
		// Each comma-separated token becomes one integer, e.g. "10,25,40" gives three lines.
		StringTokenizer t1 = new StringTokenizer(sVLine,",");
		while(t1.hasMoreElements())
		{
            String  s = t1.nextElement().toString();
			if( s.length() == 0 ) continue;
			
			m_VLines.add( _common.String2Integer(s) );
		}
		m_nType = String2PartType(_common.getAttribString(pElement,"Type"));
		
		m_nGroupKeyLen   = _common.getAttribInteger(pElement,"KeyLen");
		// KeyPos, KeyType and FillChar only matter with a positive key length, so they are read
		// only then.
		if(m_nGroupKeyLen > 0 )
		{
			m_nGroupKeyPos = _common.getAttribInteger(pElement,"KeyPos");
			
			String s= _common.getAttribString(pElement,"KeyType");
			if( s.length() > 0 )
			{
				m_nGroupKeyType = _common.String2Integer(s);
			}
			s = _common.getAttribString(pElement,"FillChar");
			if(s.length() > 0 )
			{
				// FillChar holds a character code rather than the character itself, e.g. "32"
				// yields a space.
				m_charGroupKey = (char)_common.String2Integer(s);
			}

			
		}
		m_nGroupKeyOutLen =  _common.getAttribInteger(pElement,"OutLen");
		
		m_sKey = _common.getAttribString(pElement,"Key");       
		// Only the first Fields element among the descendants is read, and only its children named
		// Field (in any case) become fields; other child nodes are skipped.
		NodeList elements = pElement.getElementsByTagName("Fields");
		NodeList  childList;
		Node nodeField;
		int nTotalField,i;
		if(elements!=null )
		{
			if(elements.getLength() > 0 )
			{
				childList = elements.item(0).getChildNodes();
				if( childList != null )
				{
					nTotalField = childList.getLength();
					
					for(i=0;i < nTotalField; i++ )
					{
						nodeField = childList.item(i);
						
						if( nodeField.getNodeName().equalsIgnoreCase("Field") )
						{
							_Field field = new _Field();
							add(field);
							field.ReadXML(nodeField);
						}
					}
				}
			}				
		}
		elements = pElement.getElementsByTagName("HtmlTemplates");
		if(elements!=null )
		{
			if(elements.getLength() > 0 )
			{
				childList = elements.item(0).getChildNodes();
				if( childList != null )
				{
					for(int  no=0;no < childList.getLength(); no++ )
					{
						// Every child node gets its own key, so a key is the child's position
						// among all child nodes, not a count of templates.
						m_aryHtmlTemplates.put(no, _common.getNodeValue(childList.item(no)));
					}
				}
			}				
		}
		// Export stays on unless the attribute equals false, ignoring case.
		m_bExport =  !_common.getAttribString(pElement,"Export").equalsIgnoreCase("false");
		return true;
	}
	public enumPosType getType()
	{
		return m_nType;
	}
	/**
	 * Unknown or empty type names fall back to Body, the same as the constructor's default.
	 */
	private enumPosType String2PartType(String s)
	{
		if(s.equalsIgnoreCase("Title")) return enumPosType.enumPosTitle;
		if(s.equalsIgnoreCase("Top")) return enumPosType.enumPosTop;
		if(s.equalsIgnoreCase("Group")) return enumPosType.enumPosGroup;
		if(s.equalsIgnoreCase("Body")) return enumPosType.enumPosBody;
		if(s.equalsIgnoreCase("Bottom")) return enumPosType.enumPosBottom;
		
		return enumPosType.enumPosBody;
	}
	/**
	 * Gives the bare key, or the key with position and length when either is set, e.g. key DEPT
	 * with position 2 and length 3 gives DEPT[2,3].
	 */
	public String KeyName()//根据组的主键、分键长度，位置形成组的名称
	{
		String sName="";
		if( m_nGroupKeyLen <= 0 &&
			m_nGroupKeyPos <= 0 )
		{
			sName =String.format("%s",m_sKey);
		}
		else
		{
			sName =String.format("%s[%d,%d]",m_sKey,m_nGroupKeyPos,m_nGroupKeyLen);
		}
		
		return sName;
	}
	public String getKey()
	{
		return m_sKey;
	}
	/**
	 * Wraps the key in the section kind's label and adds [position,length] only for groups, e.g.
	 * Group(DEPT[2,3]). The final replacement targets the "()" that an empty key leaves behind.
	 */
	public String  Name()
	{
		String sName="";
		
		if( m_nType == enumPosType.enumPosTitle )
		{
			sName = "Title(" + m_sKey + ")";
		}
		else if( m_nType == enumPosType.enumPosTop )
		{
			sName = "Top(" + m_sKey + ")";
		}
		else if( m_nType == enumPosType.enumPosGroup )
		{
			if( m_nGroupKeyLen <= 0 &&
				  m_nGroupKeyPos <= 0 )
			{
				sName = "Group(" + m_sKey + ")";
			}
			else
			{
				sName = String.format("Group(%s[%d,%d])",m_sKey,m_nGroupKeyPos,m_nGroupKeyLen);
			}
			
		}
		else if( m_nType == enumPosType.enumPosBody )
		{
			sName = "Body(" + m_sKey + ")";
		}
		else if( m_nType == enumPosType.enumPosBottom)
		{
			sName = "Bottom(" + m_sKey + ")";
		}
		sName = _common.ReplaceString(sName,"()","");
		return sName;
	}
	/**
	 * Returns null when no template is stored under the given row number.
	 */
	public String  getHtmlTemplate(int nTrNo )
	{
		return m_aryHtmlTemplates.get(nTrNo);
	}
	public void    setHtmlTemplate(int nTrNo, String  htmlTemplate)
	{
		m_aryHtmlTemplates.put(nTrNo,htmlTemplate);
	}
	public boolean IsExport()
	{
		return m_bExport;
	}
	public char getGroupKey()
	{
		return m_charGroupKey;
	}
	public void setGroupKey(char groupKey)
	{
		this.m_charGroupKey = groupKey;
	}
	public int getGroupKeyLen()
	{
		return m_nGroupKeyLen;
	}
	public int getGroupKeyOutLen()
	{
		return m_nGroupKeyOutLen;
	}
	public void setGroupKeyLen(int groupKeyLen)
	{
		m_nGroupKeyLen = groupKeyLen;
	}
	public int getGroupKeyPos()
	{
		return m_nGroupKeyPos;
	}
	public void setGroupKeyPos(int groupKeyPos)
	{
		this.m_nGroupKeyPos = groupKeyPos;
	}
	public int getGroupKeyType()
	{
		return m_nGroupKeyType;
	}
	public void setGroupKeyType(int groupKeyType)
	{
		this.m_nGroupKeyType = groupKeyType;
	}
}
