/*
 * Converts a JSON array of programs into string maps, keeping every program when filter is null or
 * only those whose "status" equals filter. The STATUS constants are values for that filter.
 */
package com.melralor.es.ue.course;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramHelper {
	
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";
	
	public static ArrayList<HashMap<String, String>> getProgramList(JSONArray array, String filter) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		String keyFields[] = {
			"programId",
			"program",
			"titleCode",
			"titlePlan",
			"campus",
			"program",
			"branch",
			"planDate",
			"planDateDisplay",
			"statusDisplay"
		};
		
		try {
			for(int i=0; i < array.length(); i++) {
				JSONObject program = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				
				// A program without "status" throws a JSONException, which ends the loop and
				// returns only the programs collected before it.
				if(filter == null || program.get("status").equals(filter)) {
					for(String key : keyFields) {
						// Only keys that are present are copied, so missing fields are absent from
						// the map rather than mapped to "".
						if(program.has(key))
							map.put(key, program.getString(key));
					}
					
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
