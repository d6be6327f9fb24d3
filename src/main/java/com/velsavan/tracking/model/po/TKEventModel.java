package com.velsavan.tracking.model.po;

import com.google.c.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of an event name and the recorders it is sent through. fromJSON returns null
 * instead of throwing when parsing fails.
 */
public class TKEventModel {
	public String name;
	public List<TKEventRecorderModel> recorderGroup ;

	public TKEventModel(String name) {
		this.name = name;
		recorderGroup = new ArrayList<>();
	}

	String toJSON(){
		f_2 g = new f_2();
		return  g.a(this);
	}

	public static TKEventModel fromJSON(String json){
		try {
			f_2 g = new f_2();
			TKEventModel pm = g.a(json,TKEventModel.class);
			return pm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
