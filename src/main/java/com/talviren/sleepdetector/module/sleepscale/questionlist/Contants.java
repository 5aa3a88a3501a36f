/*
 * Holds a mutable list of integer-to-string maps, with a getter and a setter that replaces the
 * whole list.
 */
package com.talviren.sleepdetector.module.sleepscale.questionlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contants {
	
   public List<Map<Integer, String>> ans=new ArrayList<Map<Integer,String>>();

	public List<Map<Integer, String>> getAns() {
		return ans;
	}

	public void setAns(List<Map<Integer, String>> ans) {
		this.ans = ans;
	}
   
}
