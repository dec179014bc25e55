/*
 * Stores SDK tracking records in a local SQLite database and turns them back into JSON for
 * sending. Static "S" records go into userInfo, and dynamic "D" records, error details and
 * location details go into recordInfo, errorInfo and locationInfo. Each is keyed by the
 * dispatcher's current indexID, and a username goes into accountList. getAllCache joins these
 * tables per userInfo row into one "Data" array, capped by row count and size, and records which
 * IDs it took. deleteOldCache and deleteAllCache read that recorded batch state, so they rely on
 * getAllCache having run first. The helper, database and two cursors are static fields that every
 * method reassigns and closes in finally.
 */
package com.neusoft.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.neusoft.sdk.util.DBHelper;
import com.neusoft.sdk.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBOperate{
	/**
	 * Shared by all methods; each call replaces it with a new helper and closes it before
	 * returning.
	 */
	private static DBHelper dbHelper;
	/**
	 * getAllCache reuses it only while it is still open; every other method opens a new one.
	 */
	private static SQLiteDatabase db;
	/**
	 * Static, so getAllCache closes any cursor left here by an earlier call before replacing it.
	 */
	private static Cursor userCursor;
	private static Cursor detailCursor;
	/**
	 * Rows put into the last getAllCache batch; the delete methods walk this many entries of
	 * m_arrayList.
	 */
	private static int m_icount;//the count of cache
	/**
	 * True when getAllCache stopped at a limit; the delete methods then remove only that batch's
	 * IDs.
	 */
	private static boolean isMaxCount = false;//if over maxCount
	private static int max_icount = 5;//The maxCount of cache
	/**
	 * Holds the batch's IDs in scan order; getAllCache resets it and adds one ID each time
	 * m_icount grows.
	 */
	private static ArrayList<String> m_arrayList = new ArrayList<String>();//ID of the count of cache
	/**
	 * save jsondata
	 * @param context 
	 * @param jsonList  the collection of JSONObject that will be sent 
	 * @param viewType  the type of view  "S"----static "D"----dynamic
	 */
	public static void saveJsonData(Context context,ArrayList<JSONObject> jsonList,String viewType) {
		// Any other viewType, including null, saves nothing.
		if("S".equals(viewType)) {
			saveStaticDate(context, jsonList);
		}	
		if("D".equals(viewType)) {
			saveDynamicDate(context, jsonList);
		}	
	}
	/**
	 * save some data about static view  "S"
	 * @param context
	 * @param jsonList
	 */
	private static void saveStaticDate(Context context,ArrayList<JSONObject> jsonList) {
		dbHelper= new DBHelper(context);
		JSONObject jsonObj = null;
		try{
			db = dbHelper.getWritableDatabase();
			for (int i = 0; i < jsonList.size(); i++) {
				jsonObj = jsonList.get(i);
				// When indexID is still 1, setIndexID is called first, so the row is stored under
				// the value it sets; this is checked for each element.
				if(NeuDispatcher.getInstance().indexID == 1) {//Call the setIndexID(),get the correct indexID
					NeuDispatcher.getInstance().setIndexID();
				}
				Utils.logger("d", "DBOperate:saveStaticDate() indexID: "+NeuDispatcher.getInstance().indexID);
				// Each element becomes its own row; all elements saved under one unchanged indexID
				// share the same ID.
				db.execSQL("insert into userInfo values(?,?)",new String[]{NeuDispatcher.getInstance().indexID+"",Utils.nvl(jsonObj.toString())});
			}
		} catch(Exception e) {
			Utils.logger("e", "save StaticDate error !", e);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}

	}
	/**
	 * save some data about dynamic view "D"
	 * @param context
	 * @param jsonList
	 */
	private static void saveDynamicDate(Context context,
			ArrayList<JSONObject> jsonList) {
		dbHelper= new DBHelper(context);
		JSONObject jsonObj = null;
		try{
			db = dbHelper.getWritableDatabase();
			for (int i = 0; i < jsonList.size(); i++) {
				jsonObj = jsonList.get(i);
				Utils.logger("d", "DBOperate:saveDynamicDate() indexID: "+NeuDispatcher.getInstance().indexID);
				// PID is the current indexID, linking these rows to the userInfo row with the same
				// ID that getAllCache looks up.
				db.execSQL("insert into recordInfo values(?,?)",new String[]{NeuDispatcher.getInstance().indexID+"",Utils.nvl(jsonObj.toString())});
			}
		} catch(Exception e) {
			Utils.logger("e", "save DynamicDate error !", e);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}
	/**
	 * get all the cache data
	 * @param context
	 * @param eventList
	 * @return the list with the object holding the cached data added
	 */
	public static ArrayList<JSONObject> getAllCache(Context context,ArrayList<JSONObject> eventList) {
		JSONObject eventObj = new JSONObject();
		JSONArray dateArr = new JSONArray();
		JSONArray paramArr = new JSONArray();
		dbHelper= new DBHelper(context);
		Cursor locCursor = null;
		String loc = "";
		String country = "";
		String province = "";
		String city = "";
		try {
			if(db == null || !db.isOpen()){//Judge the db is open or closed
				db = dbHelper.getReadableDatabase();
			}
			JSONObject jsonObj;
			// Batch state is reset before the scan, so the delete methods see only this call's
			// IDs.
			m_icount = 0;
			m_arrayList.clear();
			if (userCursor != null){
				userCursor.close();
			}
			// Scans every userInfo row; column 0 is read as the ID and "msg" as the stored JSON.
			userCursor = db.rawQuery("select * from userInfo ",new String[]{});
			while (userCursor.moveToNext()) {
				int id = userCursor.getInt(0);
				paramArr = new JSONArray();
				if (detailCursor != null) {
					detailCursor.close();
				}
				detailCursor = db.rawQuery("select * from recordInfo where PID=?",new String[]{id+""});
				int count = detailCursor.getCount();
				// The current indexID's row is skipped while it has no dynamic records. For
				// example, with indexID 7 and no recordInfo row with PID 7, row 7 is neither sent
				// nor counted.
				if(id == NeuDispatcher.getInstance().indexID && count == 0) {
					continue;
				}
				// If msg is not valid JSON, the exception ends the whole scan, and "Data" is never
				// put into eventObj.
				jsonObj = new JSONObject(userCursor.getString(userCursor.getColumnIndex("msg")));
				if (detailCursor != null) {
					detailCursor.close();
				}//判断表中是否存在对应id的报错信息
				detailCursor = db.rawQuery("select name,reason from errorInfo where ID=?",new String[]{id+""});
				// Only the first error row for the ID is used. A record with an error carries
				// exception_name and exception_reason instead of an "Operate" array.
				if(detailCursor.moveToNext()) {
					jsonObj.put("exception_name", detailCursor.getString(detailCursor.getColumnIndex("name")));
					jsonObj.put("exception_reason", detailCursor.getString(detailCursor.getColumnIndex("reason")));
				}else{
					detailCursor.close();
					detailCursor = db.rawQuery("select * from recordInfo where PID=?",new String[]{id+""});
					// Every recordInfo msg for this ID is parsed and collected, in query order,
					// into the "Operate" array.
					while(detailCursor.moveToNext()){
						JSONObject jsonObj1 = new JSONObject(detailCursor.getString(detailCursor.getColumnIndex("msg")));
						paramArr.put(jsonObj1);
					}	
					jsonObj.put("Operate",paramArr);
				}
				if (locCursor != null){
					locCursor.close();
				}
				// Reset for each row, so a row with no location gets empty strings instead of the
				// previous row's values.
				loc = "";
				country = "";
				province = "";
				city = "";
				locCursor = db.rawQuery("select Loc,Country,Province,City from locationInfo where ID=?",new String[]{id+""});
				// If several location rows share the ID, the last one's values are used.
				while(locCursor.moveToNext()) {
						loc = locCursor.getString(locCursor.getColumnIndex("Loc"));
						country = locCursor.getString(locCursor.getColumnIndex("Country"));
						province = locCursor.getString(locCursor.getColumnIndex("Province"));
						city = locCursor.getString(locCursor.getColumnIndex("City"));
				}
				jsonObj.put("Loc", loc);
				jsonObj.put("Country", country);
				jsonObj.put("Province", province);
				jsonObj.put("City", city);
				dateArr.put(jsonObj);
				m_icount++;
				m_arrayList.add(id+"");
				// Length of the whole batch serialized so far, not of this row alone.
				int j = dateArr.toString().length();
				isMaxCount = false;
				// The row that reaches a limit is still included. For example, with 8 eligible
				// rows the scan stops after the 5th: isMaxCount becomes true and m_arrayList holds
				// those 5 IDs. With 3 small rows the loop ends normally and isMaxCount stays
				// false.
				if(m_icount >= max_icount || j >= 1000000) {//Cache will be deleted, when over the maxCount
					isMaxCount = true;
					break;
				}
			}
			eventObj.put("Data",dateArr);
		} catch (Exception e) {
			Utils.logger("e", "save getAllCache error !", e);
		}finally {
			if (locCursor != null){
				locCursor.close();
			}
			if (detailCursor != null){
				detailCursor.close();
			}
			if (userCursor != null){
				userCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null){
				dbHelper.close();
			}
		}
		// One object is always appended: {"Data":[]} when no row qualifies, and {} if an exception
		// came before "Data" was put.
		eventList.add(eventObj);
		return eventList;
	}
	/**
	 * Add the eventType to the json object
	 * @param context
	 * @param eventList
	 * @param eventType  the event type put into the "Operate" array
	 * @return the list with the object holding the event data added
	 */
	public static ArrayList<JSONObject> getEventDate(Context context,ArrayList<JSONObject> eventList,String eventType) {
		JSONObject eventObj = new JSONObject();
		JSONArray dateArr = new JSONArray();
		JSONArray paramArr = new JSONArray();
		dbHelper= new DBHelper(context);
		String loc = "";
		String country = "";
		String province = "";
		String city = "";
		Cursor locCursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			int indexID = NeuDispatcher.getInstance().indexID;
			// Reads only the row or rows stored under the current indexID.
			userCursor = db.rawQuery("select * from userInfo where ID=?",new String[]{indexID+""});
			while (userCursor.moveToNext()) {
				paramArr = new JSONArray();
				JSONObject jsonObj = new JSONObject(userCursor.getString(userCursor.getColumnIndex("msg")));
				//将eventType放到参数中
				paramArr.put(eventType);
				jsonObj.put("Operate",paramArr);
				if (locCursor != null){
					locCursor.close();
				}
				Cursor cursor = db.rawQuery("select name from accountList", null);
				if(cursor != null){
					cursor.close();
				}
				//读取地址信息
				locCursor = db.rawQuery("select Loc,Country,Province,City from locationInfo where ID=?",new String[]{indexID+""});
				while(locCursor.moveToNext()) {
					loc = locCursor.getString(locCursor.getColumnIndex("Loc"));
					country = locCursor.getString(locCursor.getColumnIndex("Country"));
					province = locCursor.getString(locCursor.getColumnIndex("Province"));
					city = locCursor.getString(locCursor.getColumnIndex("City"));
				}
				jsonObj.put("Loc", loc);
				jsonObj.put("Country", country);
				jsonObj.put("Province", province);
				jsonObj.put("City", city);
				dateArr.put(jsonObj);
			}
			eventObj.put("Data",dateArr);
		} catch (Exception e) {
			Utils.logger("e", "save getEventDate error !", e);
		}finally {
			if (locCursor != null){
				locCursor.close();
			}
			if (detailCursor != null){
				detailCursor.close();
			}
			if (userCursor != null){
				userCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null){
				dbHelper.close();
			}
		}
		// Like getAllCache, this appends one object whose "Data" is empty when no userInfo row has
		// the current indexID.
		eventList.add(eventObj);
		return eventList;
	}
	/**
	 * Delect the old cache
	 * @param context
	 * @param jsonList
	 */
	public static void deleteOldCache(Context context,ArrayList<JSONObject> jsonList) {
		dbHelper= new DBHelper(context);
		try{
			db = dbHelper.getReadableDatabase();
			userCursor = db.rawQuery("select * from userInfo ",new String[]{});
			userCursor.getCount();
			// After a capped batch, only the sent IDs are removed from userInfo, recordInfo and
			// errorInfo. Unsent rows stay for the next batch, and the early return still runs
			// finally.
			if(isMaxCount) {
				for(int i = 0;i < m_icount;i++) {
					String m_ID = m_arrayList.get(i);
					db.execSQL("delete from userInfo where ID ==?",new String[]{m_ID});
					db.execSQL("delete from recordInfo where PID ==?",new String[]{m_ID});
					db.execSQL("delete from errorInfo where ID ==?",new String[]{m_ID});
				}
				//Only the sent cache is deleted when over the maxCount
				return;
			}
			db = dbHelper.getWritableDatabase();
			// Otherwise everything not stored under the current indexID is removed, so the record
			// still in progress survives.
			db.execSQL("delete from userInfo where ID !=?",new String[]{NeuDispatcher.getInstance().indexID+""});
			db.execSQL("delete from recordInfo where PID !=?",new String[]{NeuDispatcher.getInstance().indexID+""});
			db.execSQL("delete from errorInfo where ID !=?",new String[]{NeuDispatcher.getInstance().indexID+""});
			detailCursor = db.rawQuery("select * from recordInfo where PID=?",new String[]{NeuDispatcher.getInstance().indexID+""});
			int count = detailCursor.getCount();
			// getAllCache includes the current ID only when it has dynamic records, so a non-zero
			// count means it was sent, and all four tables are emptied.
			if(count != 0) {
				db.execSQL("delete from userInfo");
				db.execSQL("delete from recordInfo");
				db.execSQL("delete from errorInfo");
				db.execSQL("delete from locationInfo");
			}
		} catch (Exception e) {
			Utils.logger("e", "save deleteOldCache error !", e);
		}finally {
			if (userCursor != null){
				userCursor.close();
			}
			if (detailCursor != null){
				detailCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null){
				dbHelper.close();
			}
		}	
	}
	/**
	 * delect the whole cache 
	 * @param context
	 * @param jsonList
	 */
	public static void deleteAllCache(Context context,ArrayList<JSONObject> jsonList){
		dbHelper= new DBHelper(context);
		try{
			db = dbHelper.getReadableDatabase();
			userCursor = db.rawQuery("select * from userInfo ",new String[]{});
			userCursor.getCount();
			// This uses the same capped-batch rule as deleteOldCache, removing only the IDs
			// getAllCache sent.
			if(isMaxCount) {
				for(int i = 0;i < m_icount;i++) {
					String m_ID = m_arrayList.get(i);
					db.execSQL("delete from userInfo where ID ==?",new String[]{m_ID});
					db.execSQL("delete from recordInfo where PID ==?",new String[]{m_ID});
					db.execSQL("delete from errorInfo where ID ==?",new String[]{m_ID});
				}
				//Only the sent cache is deleted when over the maxCount
				return;
			}
			db = dbHelper.getWritableDatabase();
			// Without a cap every table is emptied, including rows stored under the current
			// indexID.
			db.execSQL("delete from userInfo");
			db.execSQL("delete from recordInfo");
			db.execSQL("delete from errorInfo");
			db.execSQL("delete from locationInfo");
		} catch (Exception e) {
			Utils.logger("e", "save deleteOldCache error !", e);
		}finally {
			if (userCursor != null){
				userCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null){
				dbHelper.close();
			}
		}	
	}
	/**
	 * save the username by user
	 * @param context
	 * @param userName
	 */
	public static void saveUsername(Context context,String userName) {
		dbHelper= new DBHelper(context);
		JSONObject jsonObj = null;
		try{
			db = dbHelper.getWritableDatabase();
			// Clearing first keeps accountList at one row, stored under the current indexID.
			db.execSQL("delete from accountList");
			db.execSQL("insert into accountList values(?,?)",new String[]{NeuDispatcher.getInstance().indexID+"",userName});
			if (db != null) {
				db.close();
			}
			db = dbHelper.getReadableDatabase();
			String indexID = NeuDispatcher.getInstance().indexID+"";
			userCursor = db.rawQuery("select * from userInfo where ID=?",new String[]{indexID});
			// When userInfo has a row for the current ID, the last one's msg gets a "username"
			// key, e.g. {"a":1} becomes {"a":1,"username":"x"}. The update then writes that msg to
			// every row with this ID.
			if(userCursor.getCount() > 0) {
				userCursor.moveToLast();
				jsonObj = new JSONObject(userCursor.getString(userCursor.getColumnIndex("msg")));
				jsonObj.put("username",userName);
				if (db != null) {
					db.close();
				}
				db = dbHelper.getWritableDatabase();
				Utils.logger("d", "DBOperate:saveStaticDate() indexID: "+NeuDispatcher.getInstance().indexID);
				db.execSQL("update userInfo set msg = ? where ID = ?",new String[]{Utils.nvl(jsonObj.toString()),NeuDispatcher.getInstance().indexID+""});
			}
		} catch(Exception e) {
			Utils.logger("e", "saveUsername error !", e);
		} finally {
			if (userCursor != null){
				userCursor.close();
			}
			if (db != null){
				db.close();
			}
			if (dbHelper != null){
				dbHelper.close();
			}
		}
	}
	/**
	 * get username after save by user
	 * @param context
	 * @return the saved username, or an empty string if there is none
	 */
	public static String getUsername(Context context) {
		String name = "";
		dbHelper= new DBHelper(context);
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery("select name from accountList",null);
			// Returns the name from the last row, or "" when the table is empty or the query
			// fails.
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToLast();
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
		} catch (Exception e) {
			Utils.logger("e", "saveUsername error !", e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return name;
	}
	/**
	 * Save informations about the exception
	 * @param context
	 * @param jsonList
	 */
	public static void saveErrorInfo(Context context, ArrayList<JSONObject> jsonList) {
		dbHelper= new DBHelper(context);
		JSONObject jsonObj = null;
		try{
			db = dbHelper.getWritableDatabase();
			for (int i = 0; i < jsonList.size(); i++) {
				jsonObj = jsonList.get(i);
				// Each element needs both "name" and "reason"; a missing key throws, which ends
				// the loop while keeping earlier inserts.
				Utils.logger("d", "DBOperate:saveErrorInfo indexID: "+NeuDispatcher.getInstance().indexID+"\n name:"
						+jsonObj.getString("name")+"\n reason:"+jsonObj.getString("reason"));
				// Several error rows may share one ID, but getAllCache reads only the first.
				db.execSQL("insert into errorInfo values(?,?,?)",
						new String[]{NeuDispatcher.getInstance().indexID+"",Utils.nvl(jsonObj.getString("name")),Utils.nvl(jsonObj.getString("reason"))});
			}
		} catch(Exception e) {
			Utils.logger("e", "save ErrorInfo error !", e);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}
	
	/**
	 * Save informations about the location
	 * @param context
	 * @param jsonList
	 */
	public static void saveLocationInfo(Context context, ArrayList<JSONObject> jsonList) {
		dbHelper= new DBHelper(context);
		JSONObject jsonObj = null;
		try{
			db = dbHelper.getWritableDatabase();
			for (int i = 0; i < jsonList.size(); i++) {
				jsonObj = jsonList.get(i);
				Utils.logger("d", "DBOperate:saveLocationInfo indexID: "+NeuDispatcher.getInstance().indexID);
				// All four keys Loc, Country, Province and City are required; a missing one throws
				// and stops the loop. Extra rows for the same ID are allowed, and getAllCache
				// keeps the last.
				db.execSQL("insert into locationInfo values(?,?,?,?,?)",
						new String[]{NeuDispatcher.getInstance().indexID+"",Utils.nvl(jsonObj.getString("Loc")),Utils.nvl(jsonObj.getString("Country")),Utils.nvl(jsonObj.getString("Province")),Utils.nvl(jsonObj.getString("City"))});
			}
		} catch(Exception e) {
			Utils.logger("e", "save saveLocationInfo error !", e);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}
}
