/*
 * Sends blocking HTTP requests over HttpURLConnection and wraps them in asynchronous calls on a
 * shared cached thread pool. getPostStr builds a form body, getNetBytes sends it and buffers the
 * whole response, and post XORs that response and hands it to a ResCallBack on the main thread.
 * downFile streams a GET response straight into a file through getNetBytesSave. Request failures
 * are caught and logged through PdtLog rather than thrown, so callers get empty or partial data
 * instead of an exception.
 */
package com.caltavia.publics.http;

import android.os.Handler;
import android.os.Looper;

import com.caltavia.publics.util.PdtLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {
    // XOR key applied to every byte of a POST response
    private static final int jmInt=102;
    /**
     * Created when the class loads; get() returns this object, and the async methods queue work on
     * its executorService.
     */
    private static HttpUtil httpUtil=new HttpUtil();

    public static HttpUtil get() {
        return httpUtil;
    }

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so post and downFile
     * calls run concurrently with no fixed limit.
     */
    private ExecutorService executorService=Executors.newCachedThreadPool();


    /**
     * Builds a form-encoded body from alternating key, value arguments; pairs whose value is null
     * or empty are dropped, and values are URL-encoded as UTF-8.
     */
    public String getPostStr(String...params){
        // Pairs are appended as key=value&, and the trailing & is cut at the end. Example:
        // ("a","1","b","") gives "a=1&", then "a=1".
        StringBuffer sbData=new StringBuffer();
        try {
            // A null argument array, or fewer than two arguments, yields an empty string.
            if (params != null && params.length >= 2) {
                int i=0;
                String value;
                while (i<params.length){
                    try{
                        // With an odd argument count the last key has no value; the index error is
                        // caught below, logged, and that key is skipped.
                        value=params[i+1];
                        if(value!=null&&!value.equals("")) {
                            // Only values are encoded and keys are appended as given; a space in a
                            // value becomes + and & becomes %26.
                            sbData.append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8")).append("&");
                        }else{
                            PdtLog.d("post Del Key:" + params[i]);
                        }
                    }catch (Exception exb){
                        PdtLog.d("PostParamError:" + exb.getMessage());
                    }
                    i+=2;
                }
            }
        }catch (Exception ex){
        }
        String returnStr = sbData.toString();
        if (returnStr.length() > 1) {
            returnStr = returnStr.substring(0, returnStr.length() - 1);
        }
        return returnStr;
    }

    /**
     * Sends one blocking request and returns the whole response body; timeout is in seconds and
     * applies to both connecting and reading. The result is never null: on failure it holds
     * whatever was read before the error, often nothing.
     */
    public byte[] getNetBytes(String urlPath, final String method, String postParameters, String requestType, int timeout) {
        // Any method starting with P is sent as given with a body; everything else is sent as GET.
        boolean isPost = method != null && method.startsWith("P");
        long contentLen = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream out_stream;
        InputStream in_stream;
        HttpURLConnection handler = null;
        try {
            // non-POST requests carry the parameters in the query string
            if (!isPost && postParameters != null && postParameters.length() > 1) {
                if (urlPath.indexOf("?") > 0) {
                    if (urlPath.endsWith("&")) {
                        urlPath += postParameters;
                    } else {
                        urlPath += "&" + postParameters;
                    }
                } else {
                    urlPath += ("?" + postParameters);
                }
            }
            PdtLog.d("sendUrl=[" + urlPath + "]");
            PdtLog.d("sendData=[" + postParameters + "]");
            URL url = new URL(urlPath);
            handler = (HttpURLConnection) url.openConnection();
            // Seconds to milliseconds: the 60 used by post gives 60000 ms.
            handler.setConnectTimeout(1000 * timeout);
            handler.setReadTimeout(1000 * timeout);
            if (isPost) {
                // setDoOutput must be set before connect() so that getOutputStream below can send
                // the body.
                handler.setDoOutput(true);
                handler.setRequestMethod(method);
            } else {
                handler.setRequestMethod("GET");
            }
            if (requestType != null && !requestType.equals("")) {
                handler.setRequestProperty("Content-Type", requestType);
            }
            handler.setDoInput(true);
            handler.setIfModifiedSince(999999999);
            handler.connect();
            if (isPost && postParameters != null && postParameters.length() > 0) {
                out_stream = handler.getOutputStream();
                try {
                    // Encoded in the platform default charset; a failed write is ignored and the
                    // stream is still flushed and closed.
                    out_stream.write(postParameters.getBytes());
                } catch (Exception e) {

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
            // Used only in the log line below; it is -1 when the server sends no Content-Length.
            contentLen = handler.getContentLength();
            in_stream.close();
        } catch (Exception e) {
            PdtLog.d(e.getMessage());
        }
        // Sits outside the try, so the connection is released on failure as well as on success.
        if(handler != null) {
            try {
                handler.disconnect();
            }catch (Exception ex){}
        }
        PdtLog.d("pay >>"+contentLen+"=="+bos.toByteArray().length);
        return bos.toByteArray();
    }

    /**
     * Fire-and-forget POST: the body comes from params, no Content-Type is set, and the timeout is
     * 60 seconds.
     */
    public void post(final String url, final ResCallBack resCallBack, final String ...params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] datas=getNetBytes(url,"POST",getPostStr(params), null, 60);
                    for(int i=0;i<datas.length;i++){
                        // The same XOR applied twice restores a byte; for example 0x41 ^ 0x66 =
                        // 0x27.
                        datas[i]^=jmInt;
                    }
                    if (resCallBack != null) {
                        // The callback runs on the main thread, so it may touch views; a failed
                        // request still delivers an empty array.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                resCallBack.resData(datas);
                            }
                        });
                    }
                }catch (Exception ex){

                }
            }
        });
    }

    /**
     * Returns at once; the caller is not told when the download ends or whether it succeeded.
     */
    public void downFile(final String url, final String saveFn) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getNetBytesSave(url,saveFn,60);
                }catch (Exception ex){

                }
            }
        });
    }

    public void getNetBytesSave(String urlPath,String saveFile, int timeout) {
        FileOutputStream bos = null;
        InputStream in_stream;
        HttpURLConnection handler = null;
        try {
            // The file is created or truncated before connecting, so after a failure it keeps only
            // the bytes written so far, possibly none.
            bos=new FileOutputStream(saveFile);
            PdtLog.d("Down=[" + urlPath + "]");
            URL url = new URL(urlPath);
            handler = (HttpURLConnection) url.openConnection();
            handler.setConnectTimeout(1000 * timeout);
            handler.setReadTimeout(1000 * timeout);
            handler.setRequestMethod("GET");
            handler.setDoInput(true);
            handler.setIfModifiedSince(999999999);
            handler.connect();
            in_stream = handler.getInputStream();
            byte[] buffer = new byte[1024];
            int read_len = 0;
            while ((read_len = in_stream.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, read_len);
            }
            in_stream.close();
        } catch (Exception e) {
            PdtLog.d(e.getMessage());
        }
        if(handler != null) {
            try {
                handler.disconnect();
            }catch (Exception ex){}
        }
        // bos is null here only when the file could not be opened.
        if(bos != null) {
            try {
                bos.close();
            }catch (Exception ex){}
        }
    }
}
