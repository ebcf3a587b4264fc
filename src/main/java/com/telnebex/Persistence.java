/*
 * Wraps one named, private SharedPreferences file as a string key-value table. The file name is
 * fixed when the object is built, and every method reopens that file through the supplied Context,
 * so the object holds no data itself. Writes and removals commit synchronously and report success
 * as a boolean.
 */
package com.telnebex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Persistence {
    private String tableName = null;

    public Persistence(String tbName){
        tableName = tbName;
    }
    public String GetString(Context ctx, String key){
        SharedPreferences prefs = ctx.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        // A key that is not present yields null.
        return prefs.getString(key, null);
    }
    public boolean ContainsKey(Context ctx, String key){
        SharedPreferences prefs = ctx.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.contains(key);
    }
    public boolean SetString(Context ctx, String key, String value){
        SharedPreferences prefs = ctx.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to storage before returning and gives false if the write failed.
        return editor.commit();
    }
    public boolean RemoveKey(Context ctx, String key){
        SharedPreferences prefs = ctx.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }
    public String[] GetAllKey(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        if ( keys == null )
            return null;
        String[] arr = new String[keys.size()];
        // toArray fills the presized array; the order follows the map's key set and is not sorted.
        arr = keys.keySet().toArray(arr);
        return arr;
    }
}
