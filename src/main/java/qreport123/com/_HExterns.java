/*
 * Orders a list of ranged areas so that each area comes before the areas that enclose it, and
 * works out each area's enclosing parent and nesting depth along the way. Sort first links every
 * area to an enclosing area. It then counts each area's steps up that parent chain into nLayerNo,
 * and only then sorts. sDic is borrowed during the sort and restored afterwards.
 */
package qreport123.com;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class _HExterns  extends  ArrayList<_HExtern> 
{
	private static final long serialVersionUID = 7992793227280286267L;

	/**
	 * Identical ranges order by the numeric sDic, which Sort has set to each area's former index.
	 * Otherwise an area lying within the other sorts first, e.g. p0 [2,5] against p1 [0,10] gives
	 * -1, and ranges that do not nest order by left edge.
	 */
	private class  MyCompare implements Comparator<_HExtern>
	{
		 public int compare(_HExtern p0,_HExtern p1)
		 {
			 if( p0.nLeft  == p1.nLeft &&
				 p0.nRight == p1.nRight  )
			 {
				 return _common.String2Integer(p0.sDic) - _common.String2Integer(p1.sDic);
			 }
			 if( p0.nLeft >= p1.nLeft &&
					 p0.nRight <= p1.nRight )
			 {
					 return -1;
			 }
			 if( p1.nLeft >= p0.nLeft &&
					 p1.nRight <= p0.nRight )
			 {
					 return 1;
			 }
			 
			 if( p0.nLeft != p1.nLeft)
			 {
				 return p0.nLeft - p1.nLeft;
			 }
			 
			 return _common.String2Integer(p0.sDic) - _common.String2Integer(p1.sDic);
		 }
	}
	public void deleteAll()
	{
		clear();
	}

	public void Sort()
	{
		int nAreaCount = size();
		_HExtern pArea;
		_HExtern pArea1;
		
		for(int  no_area=0; no_area <nAreaCount; no_area++)
		{
			pArea = get(no_area);
			// Parents are cleared first so that links left by an earlier call cannot satisfy the
			// pParent checks below.
			pArea.pParent = null;
		}
		
		// the parent of an area is the first other area that encloses it
		for(int  no_area=0; no_area <nAreaCount; no_area++)
		{
			pArea = get(no_area);
			
			for(int  no_area1=0; no_area1 <nAreaCount; no_area1++)
			{
				pArea1 = get(no_area1);
				
				if(pArea == pArea1 )
					continue;
				
				if(pArea.pParent == pArea1 )
				{
					continue;
				}
				if(pArea1.pParent == pArea )
					continue;
				// Of areas with identical ranges, a later one encloses an earlier one, as the sort
				// orders them, so that their parents form no cycle.
				if(no_area1 < no_area && pArea.nLeft == pArea1.nLeft && pArea.nRight == pArea1.nRight )
					continue;
				if(pArea.nLeft >= pArea1.nLeft &&
				    pArea.nRight <= pArea1.nRight )
				{
					pArea.pParent = pArea1;
					break;
				}
			}
		}
		int nLayerNo;
		for(int  no_area=0; no_area <nAreaCount; no_area++)
		{
			pArea = get(no_area);
			_HExtern pArea2 = pArea;
			nLayerNo = 0;
			// Depth is the number of parent links up to the top: an area with no enclosing area
			// gets 0, and one directly inside it gets 1.
			while(pArea.pParent != null)
			{
				pArea = pArea.pParent;
				nLayerNo ++;
			}
			pArea2.nLayerNo = nLayerNo;
		}
		// sDic temporarily holds the original index so the comparator keeps ties in order
		Map<_HExtern,String> mapDic = new HashMap<_HExtern,String>();
		
		for(int  no_area=0; no_area < nAreaCount ; no_area++)
		{
				pArea1 = get(no_area);
				mapDic.put(pArea1, pArea1.sDic);
				pArea1.sDic = String.format("%d",no_area );
		}
		Collections.sort(this, new MyCompare());
	    Set<_HExtern> k = mapDic.keySet();
	    Iterator<_HExtern> it = k.iterator();
	    while (it.hasNext()) 
	    {
	        pArea = it.next();
	        String sDic = mapDic.get(pArea);
	        if( pArea != null )
	        	pArea.sDic = sDic;
	    }
	}
}
