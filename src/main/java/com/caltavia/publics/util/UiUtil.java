/*
 * Screen-size lookups, asset file reading and a divider-line helper, each returning a fallback
 * value instead of throwing.
 */
package com.caltavia.publics.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UiUtil {

    public  static int getSheight(Activity act){
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Pixel height of the default display; 800 is returned if the activity or its window
            // manager fails.
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            return screenHeight;
        }catch (Exception ex){

        }
        return 800;
    }

    /**
     * The width is MATCH_PARENT, so the line spans the layout; a bad colour string adds
     * nothing.
     */
    private   static void addLine(LinearLayout layout, String color, int height){
        try {
            View v = new View(layout.getContext());
            v.setBackgroundColor(Color.parseColor(color));
            // height is in pixels, since addView(View, int, int) takes raw layout sizes.
            layout.addView(v,LinearLayout.LayoutParams.MATCH_PARENT,height);
        }catch (Exception ex){
        }
    }

    /**
     * 读取资源文件
     */
    public static byte[] readFile(Context context, String sfn) {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        InputStream ins = null;
        try {
            // Reads the asset into memory in 512-byte chunks; a missing asset gives an empty
            // array, not null.
            byte[] buff = new byte[512];

            ins = context.getAssets().open(sfn);
            int readSize = 0;
            while ((readSize = ins.read(buff))>0) {
                // Both branches write exactly readSize bytes: a full read writes the whole buffer,
                // a short read only its first readSize bytes.
                if(readSize<buff.length) {
                    ms.write(buff,0,readSize);
                }else{
                    ms.write(buff);
                }
                readSize=0;
            }
        } catch (Exception ex) {
        }
        // Closed outside the try, so a failed read still releases the stream.
        if (ins != null) {
            try {
                ins.close();
            } catch (Exception ex) {

            }
        }
        byte[] retbytes = ms.toByteArray();
        return retbytes;
    }

    public  static int getSwidth(Activity act){
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Width counterpart of getSheight, with the same 800 fallback.
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            return screenWidth;
        }catch (Exception ex){
        }
        return 800;
    }
}
