/*
 * Holds a named event with a list of recorder entries, which starts empty, and converts it to and
 * from JSON with Gson. fromJSON prints the parse error and returns null instead of throwing.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TKEventModel {
	public String name;
	public List<TKEventRecorderModel> recorderGroup ;

	public TKEventModel(String name) {
		this.name = name;
		recorderGroup = new ArrayList<>();
	}

	String toJSON(){
		Gson g = new Gson();
		return  g.toJson(this);
	}

	public static TKEventModel fromJSON(String json){
		try {
			Gson g = new Gson();
			TKEventModel pm = g.fromJson(json,TKEventModel.class);
			return pm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
