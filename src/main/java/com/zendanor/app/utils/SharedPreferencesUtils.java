/*
 * Wraps one private SharedPreferences file, named by FILE_NAME, for storing, reading and removing
 * single values. setParam and getParam choose the typed put or get call from the runtime class
 * name of the value or default they are given, so the caller's default decides what type is read
 * back. Each write is committed synchronously before the method returns.
 */
package com.zendanor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.app.App;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "app_local_date";


    /**
     *
     *根据参数类型保存不同类型的参数
     * @param key
     * @param object
     */
    public static void setParam(String key, Object object){
        // A null object throws NullPointerException here. Any type other than the five listed is
        // skipped, but commit still runs with nothing changed. For example, setParam("app_token",
        // "abc") takes the String branch.
        String type = object.getClass().getSimpleName();
        //获取xml文件，存在“/data/data/application/shared_prefs”
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if("String".equals(type)){
            editor.putString(key,(String)object);
        } else if("Integer".equals(type)){
            editor.putInt(key,(Integer)object);
        } else if("Boolean".equals(type)){
            editor.putBoolean(key,(Boolean)object);
        } else if("Float".equals(type)){
            editor.putFloat(key,(Float)object);
        } else if("Long".equals(type)){
            editor.putLong(key,(Long)object);
        }
        editor.commit();
    }

    /**
     * 根据key读取不同类型的参数
     *
     * @param key
     * @param object
     * @return
     */
    public static Object getParam( String key, Object object){
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        if("String".equals(type)){
            // An absent key returns the default itself, and a key holding a different type throws
            // ClassCastException.
            return sharedPreferences.getString(key,(String)object);
        } else if("Integer".equals(type)){
            return sharedPreferences.getInt(key,(Integer)object);
        } else if("Boolean".equals(type)){
            return sharedPreferences.getBoolean(key,(Boolean)object);
        } else if("Float".equals(type)){
            return sharedPreferences.getFloat(key,(Float)object);
        } else if("Long".equals(type)){
            return sharedPreferences.getLong(key,(Long)object);
        }
        // Reached only when the default is of an unlisted type, in which case the key is never
        // read.
        return null;
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context){
        // Uses the given context instead of App.getInstance(), but the same FILE_NAME, so it
        // empties the same store.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * 移除指定key的值
     * @param key
     */
    public static void clear(String key){
        //获取xml文件，存在“/data/data/application/shared_prefs”
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

}
