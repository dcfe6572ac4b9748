/*
 * Maps org.json data onto Java objects by reflection: getBean creates an instance and copies each
 * JSON value into the field of the same name, and getList applies getBean to every element of an
 * array.
 */
package com.caltavia.publics.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanUtil {
    public static <T> T getList(JSONArray ja,Class cl){
        List<Object> list=new ArrayList<>();
        try{
            for(int i=0;i<ja.length();i++){
                try {
                    // An element that is not an object is skipped, but getBean may still add null.
                    list.add(BeanUtil.getBean(ja.getJSONObject(i), cl));
                }catch (Exception jaex){

                }
            }
        }catch (Exception ex){
        }
        return (T) list;
    }

    public static <T> T getBean(JSONObject jo ,Class cl){
        Object obj=null;
        try {
            // Needs an accessible no-argument constructor; otherwise null is returned.
            obj=cl.newInstance();
            List<Field> fields = new ArrayList<>();
            fields.addAll(Arrays.asList(cl.getDeclaredFields()));
            for (final Field field : fields) {
                try {
                    field.setAccessible(true);
                    String name = field.getName();
                    // A missing key throws, so that field keeps its default.
                    Object value = jo.get(name);
                    if (value != null) {
                        try {
                            // Field.set only unboxes and widens, so a JSON string aimed at an int
                            // field fails and is logged.
                            field.set(obj, value);
                        }catch (Exception valex){
                            PdtLog.d("Error:"+name+"="+value+">>"+valex.getMessage());
                        }
                    }
                }catch (Exception fex){
                }
            }
        }catch (Exception ex){
        }
        return (T) obj;
    }

}
