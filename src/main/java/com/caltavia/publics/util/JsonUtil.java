/*
 * Typed getters on a JSONObject that return the given default instead of throwing, plus setters
 * that skip null or empty input.
 */
package com.caltavia.publics.util;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {
    public static String getString(JSONObject jo,String key,String def){
        try{
            // Numbers are coerced to text, so 5 reads as "5"; a missing key or an empty string
            // returns def.
            String value=jo.getString(key);
            if(value!=null&&!value.equals("")){
                return value;
            }
        }catch (Exception ex){

        }
        return def;
    }

    public static int getInt(JSONObject jo,String key,int def){
        try{
            String value=jo.getString(key);
            if(value!=null&&!value.equals("")){
                // Parses the text form: "12" and 12 both give 12, while "1.5" fails and returns
                // def.
                return Integer.parseInt(value);
            }
        }catch (Exception ex){}
        return def;
    }

    public static long getLong(JSONObject jo, String key, long def){
        try{
            Object value=jo.get(key);
            if(value!=null){
                if(value instanceof Long){
                    // A Long is returned directly; any other value, such as Integer 7 or "7", is
                    // parsed from its text.
                    return (long) value;
                }
                return Long.parseLong(value.toString());
            }
        }catch (Exception ex){}
        return def;
    }

    public static boolean getBool(JSONObject jo,String key,boolean def){
        try{
            // Accepts a Boolean or the strings "true" and "false" in any case; anything else, or a
            // missing key, gives def.
            return jo.getBoolean(key);
        }catch (Exception ex){}
        return def;
    }

    public static void putString(JSONObject jo,String key,String value){
        if (jo != null&& key != null && value != null) {
            try {
                jo.put(key, value);
            } catch (Exception ex) {

            }
        }
    }

    public static void setObj(JSONObject json,String key,Object value){
        if(key==null||key.equals(""))return;
        if(value==null)return;
        Object oldValue=getObj(json,key);
        // getObj returns null for a missing key, so any new key is put; an equal existing value is
        // left alone.
        if(!value.equals(oldValue)){
            try {
                json.put(key,value);
            }catch (Exception ex){}
        }
    }

    public static Object getObj(Object json,String key){
        Object obj=null;
        try{
            // Only Map and JSONObject are read; any other type, null included, gives null.
            if(json instanceof Map){
                obj=((Map)json).get(key);
            }else if(json instanceof JSONObject){
                obj=((JSONObject)json).get(key);
            }
        }catch (Exception jsex){
        }
        return obj;
    }

}
