/*
 * Parses an HTTP byte-range header value into a units prefix and a list of EntityRange pieces,
 * then hands the pieces out one at a time through a cursor. The constructor splits at the first
 * '=' and tokenizes the rest. nextRange advances a pointer that reset rewinds. toString rebuilds
 * the value with commas, and main runs sample values against a length of 10000.
 */
package com.zendeto.web.mime;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** 解析HTTP1.1协议的Range分段请求
 *  初始化时检验Range请求是否合法，之后便认为是合法的。
Range            = "Range" ":" ranges-specifier
ranges-specifier = byte-ranges-specifier
byte-ranges-specifier = bytes-unit "=" byte-range-set
byte-range-set  = 1#( byte-range-spec | suffix-byte-range-spec )
byte-range-spec = first-byte-pos "-" [last-byte-pos]
first-byte-pos  = 1*DIGIT
last-byte-pos   = 1*DIGIT
 * 
 */
public class RangeDescriptor {
	/**
	 * Pieces in header order; nextRange and toString both walk it from index 0.
	 */
	private Vector rangeList;
	private String units = "bytes";
	/**
	 * Index of the piece nextRange returns next; one instance has a single cursor for all its
	 * callers.
	 */
	private int pointer=0;
	
/** 初始化并检验合法性
 * 
 * @param ranges
 */
	public RangeDescriptor(String ranges) throws RangeException
	{
		String tmp=ranges.trim();
		rangeList = new Vector(3);
		int index = tmp.indexOf('=');
		// Rejects a value with no '=' or with '=' as its last character, so "bytes=" fails while
		// "bytes=0-1" passes with index 5.
		if((index==-1) || (index>=tmp.length()-1))throw new RangeException("Range Description Error");
		
		// Whatever precedes '=' becomes the units; the text "bytes" itself is not checked.
		units=tmp.substring(0,index);
		String rlist = tmp.substring(index+1);
		// Both ',' and ';' separate pieces, so "0-0,-1" gives the tokens "0-0" and "-1";
		// StringTokenizer skips empty tokens between adjacent separators.
		StringTokenizer token = new StringTokenizer(rlist,",;");
		while(token.hasMoreTokens())
		{
			rangeList.addElement(new EntityRange(token.nextToken()));
		}
	}

	/** 返回下一个 EntityRange 分段
	 * 
	 * @return
	 */
	public EntityRange nextRange()
	{
		// Returns null once every piece has been handed out, and keeps doing so until reset is
		// called.
		if(pointer<rangeList.size())
		{
			EntityRange r = (EntityRange)rangeList.elementAt(pointer);
			pointer++;
			return r;
		}
		return null;
	}

	/** 重置获取下一个EntityRange
	 * 
	 */
	public void reset()
	{
		pointer = 0;
	}
	
	/** 判断是否多次分段
	 * 
	 * @return
	 */
	public boolean isMultiRanges()
	{
		return (rangeList.size()>1);
	}

	/** 返回完整的Ranges请求字符串
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer bf= new StringBuffer();
		bf.append(this.units);
		bf.append('=');
		Enumeration enu = rangeList.elements();
		// The first piece is written without a separator and each later one after a ','; a value
		// split on ';' therefore comes back joined with ','.
		if(enu.hasMoreElements())
		{
			bf.append(enu.nextElement().toString());
		}
		while(enu.hasMoreElements())
		{
			bf.append(',');
			bf.append(enu.nextElement().toString());
		}
		return bf.toString();			
	}
	
	public static void main(String arg[])
	{
		int len=10000;
		String r[] = 	{
		    	 	"bytes=0-499",
		    	 	"bytes=500-999",
		    	 	"bytes=-500",
		    	 	"bytes=9500-",
		    	 	"bytes=0-0,-1",
		    	 	"bytes=500-600,601-999"
					};
		for(int i=0;i<r.length;i++)
		{
			try
			{
				System.out.println("______________________");
				
				RangeDescriptor d = new RangeDescriptor(r[i]);
				EntityRange ra=null;
				while((ra=d.nextRange())!=null )
				{
					System.out.println(" rang("+i+") ="+ra.getStartPoint(len)+"-"+ra.getEndPoint(len));
				}
				
			}
			catch(Exception e)
			{
				System.out.println("Error : "+e);
			}	
						
		}
	}	
}
