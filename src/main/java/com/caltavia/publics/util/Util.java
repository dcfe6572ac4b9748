/*
 * Static helpers for XOR-over-Base64 string decoding, blocking HTTP requests and reading typed
 * values from either a Map or a JSONObject. Every requestText and requestBytes overload funnels
 * into the five-argument requestBytes, and getInt, getLong and getBool parse the string that
 * getString returns. Request and lookup failures are caught and turned into defaults or error text
 * rather than thrown.
 */
package com.caltavia.publics.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class Util {
    private static String authKey="";
    private static String authToken = "";

    public static void setAuthKey(String authKey) {
        Util.authKey = authKey;
    }

    public static void setAuthToken(String authToken) {
        Util.authToken = authToken;
    }

    public static String decodeBase64Xor(String str,int xor){
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        byte[] decodestr = Base64.decode(str,Base64.DEFAULT);
        for(int i=0;i<decodestr.length;i++){
            // Only the low 8 bits of xor matter; with xor 1 the byte 0x41 becomes 0x40. The result
            // is read in the default charset.
            decodestr[i]^=xor;
        }
        return new String(decodestr);
    }

    public static void log(String s1){
        PdtLog.d(s1);
    }

    public static String requestText(String urlPath,String method) {
        // No parameters and a 10-second timeout.
        return requestText(urlPath,method,null,10);
    }

    public static String requestText(String urlPath,String method,int timeout) {
        return requestText(urlPath,method,null,timeout);
    }

    public static byte[] requestBytes(String urlPath,String method,String postParameters,int timeout) {
        return Util.requestBytes(urlPath,method,postParameters,null,timeout);
    }

    public static byte[] requestBytes(String urlPath,String method,String postParameters,String requestType,int timeout) {
        // Unlike HttpUtil.getNetBytes, method is passed to setRequestMethod as given for every
        // request, not only P-prefixed ones.
        boolean isPost=method!=null&&method.startsWith("P");
        long contentLen=0;
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        OutputStream out_stream;
        InputStream in_stream;
        HttpURLConnection handler=null;
        try {
            // non-POST requests carry the parameters in the query string
            if(!isPost&&postParameters!=null&&postParameters.length()>1){
                // Same query-string rule as in HttpUtil: add ? if there is none, or & unless the
                // URL already ends in one.
                if(urlPath.indexOf("?")>0){
                    if(urlPath.endsWith("&")){
                        urlPath+=postParameters;
                    }else{
                        urlPath+="&"+postParameters;
                    }
                }else{
                    urlPath+=("?"+postParameters);
                }
            }
            PdtLog.d("sendUrl=["+urlPath+"]");
            PdtLog.d("["+method+"]");
            PdtLog.d("paramData=["+postParameters+"]");
            URL url = new URL(urlPath);
            handler = (HttpURLConnection) url.openConnection();
            // timeout is in seconds, so 10 gives 10000 ms.
            handler.setConnectTimeout(1000*timeout);
            handler.setReadTimeout(1000*timeout);
            if(isPost) {
                handler.setDoOutput(true);
            }
            if(requestType!=null&&!requestType.equals("")) {
                handler.setRequestProperty("Content-Type",requestType);
            }
            handler.setDoInput(true);
            handler.setRequestMethod(method);
            handler.setIfModifiedSince(999999999);
            handler.connect();
            if(isPost&&postParameters!=null&&postParameters.length()>0){
                out_stream=handler.getOutputStream();
                try {
                    // Platform default charset; a failed write is ignored.
                    out_stream.write(postParameters.getBytes());
                }catch (Exception e){

                }
                out_stream.flush();
                out_stream.close();
            }

            in_stream = handler.getInputStream();
            byte[] buffer = new byte[1024];
            int read_len = 0;
            while ((read_len = in_stream.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, read_len);
            }
            // Only logged; it is -1 when no Content-Length header is sent.
            contentLen=handler.getContentLength();
            in_stream.close();
        }catch (Exception e) {
            PdtLog.d(Log.getStackTraceString(e));
            // The exception message is appended to any bytes already read, so callers receive
            // error text as the body instead of an empty array.
            try {
                // A null message throws NullPointerException here; it is caught, so nothing is
                // appended and the connection is still disconnected below.
                bos.write(e.getMessage().getBytes());
            }catch (Exception ex){
            }
            PdtLog.d(e.getMessage());
            PdtLog.d(Log.getStackTraceString(e));
        }
        if(handler != null) {
            try {
                handler.disconnect();
            }catch (Exception ex){}
        }
        PdtLog.d("pay >>"+contentLen+"=="+bos.toByteArray().length);
        return bos.toByteArray();
    }

    public static String requestText(String urlPath,String method,String postParameters,int timeout){
        // Decoded in the platform default charset; error text from requestBytes comes back as part
        // of the string.
        return new String(requestBytes(urlPath,method,postParameters,timeout));
    }

    public static void putString(JSONObject jo,String key,String value){
        if (jo != null&& key != null && value != null) {
            try {
                jo.put(key, value);
            } catch (Exception ex) {

            }
        }
    }

    public static String getString(String key,String def,Object obj){
        if(obj==null){
            return def;
        }
        Object o=null;
        try{
            // JSONObject.get throws for a missing key, which lands in the catch and returns def;
            // other object types also give def.
            if(obj instanceof Map){
                o=((Map)obj).get(key);
            }else if(obj instanceof JSONObject){
                o=((JSONObject)obj).get(key);
            }
            if(o==null){
                return def;
            }
            // Any value becomes its toString form: Integer 5 gives "5", and a nested JSONObject
            // gives its JSON text.
            return String.valueOf(o.toString());
        }catch (Exception ex){
        }
        return def;
    }


    public static int getInt(String key,int def,Object obj){
        try{
            // A missing key yields "", whose parse fails, so def is returned; "12" gives 12 and
            // "1.5" gives def.
            return Integer.parseInt(getString(key,"",obj));
        }catch (Exception ex){
        }
        return def;
    }

    public static long getLong(String key,long def,Object obj){
        try{
            return Long.parseLong(getString(key,"",obj));
        }catch (Exception ex){
        }
        return def;
    }

    public static boolean getBool(String key,boolean def,Object obj){
        try{
            // Boolean.parseBoolean never throws and is true only for "true" in any case, so a
            // missing or other value yields false rather than def.
            return Boolean.parseBoolean(getString(key,"",obj));
        }catch (Exception ex){
        }
        return def;
    }

    public static Object getObj(String key,Object obj){
        Object o=null;
        try{
            if(obj instanceof Map){
                o=((Map)obj).get(key);
            }else if(obj instanceof JSONObject){
                o=((JSONObject)obj).get(key);
            }
        }catch (Exception ex){
        }
        return o;
    }

    public static void setObj(JSONObject json,String key,Object value){
        if(key==null||key.equals(""))return;
        if(value==null)return;
        Object oldValue=getObj(key,json);
        // getObj gives null for a missing key, so a new key is always put; an equal existing value
        // is not rewritten.
        if(!value.equals(oldValue)){
            try {
                json.put(key,value);
            }catch (Exception ex){}
        }
    }

    public static int getFixedCode(){
        return 182;
    }

}
