package com.velsavan.tracking.model.po;

import com.google.c.f_2;

import java.io.Serializable;

public class TKEventRecorderModel implements Serializable {
	public String eventToken;
	public int level;
	public String provider; // provider name

	String toJSON(){
		f_2 g = new f_2();
		return  g.a(this);
	}

	/**
	 * Any parse exception is printed and swallowed, so callers must check for a null result.
	 */
	public static TKEventRecorderModel fromJSON(String json){
		try {
			f_2 g = new f_2();
			TKEventRecorderModel pm = g.a(json,TKEventRecorderModel.class);
			return pm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
