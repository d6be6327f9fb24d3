/*
 * Serializable record of an event token, level and provider name, with Gson conversion both ways.
 * fromJSON prints any parse error and returns null instead of throwing.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

import java.io.Serializable;

public class TKEventRecorderModel implements Serializable {
	public String eventToken;
	public int level;
	public String provider; // provider name

	String toJSON(){
		Gson g = new Gson();
		return  g.toJson(this);
	}

	public static TKEventRecorderModel fromJSON(String json){
		try {
			Gson g = new Gson();
			TKEventRecorderModel pm = g.fromJson(json,TKEventRecorderModel.class);
			return pm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
