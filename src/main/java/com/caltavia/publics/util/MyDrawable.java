/*
 * Loads Drawables from XML files in the app's assets and resolves resource ids by name at run time
 * through Resources.getIdentifier, with each id getter differing only in the resource type it asks
 * for.
 */
package com.caltavia.publics.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class MyDrawable {
    public static Drawable getMyLoadDrawable(Context context,String xmlfn){
        // try-with-resources closes the asset stream; a missing file or bad XML returns null.
        try(InputStream ins=context.getAssets().open(xmlfn)){
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ins, "utf-8");
            Drawable d=Drawable.createFromXml(context.getResources(), parser);
            return d;
        }catch (Exception ex){
            return null;
        }
    }


    public static int getMipmapId(Context context,String name){
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getResourceId(Context context,String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context,String name){
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleId(Context context,String name){
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context,String name){
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
