/*
 * Measures two latencies to one host off the main thread. doInBackground times a DNS A lookup
 * against a fixed resolver, then runs a single ping and parses its round-trip time. onPostExecute
 * hands both strings to the callback. The values wait in fields between the two steps, and either
 * stays null if its step throws or if no reply line appears.
 */
package com.caltavia.tests.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class GetNetDnsAsyncTask extends AsyncTask<Void, Void, Integer> {
    // Settings (Java system properties): the resolver asked, its port, and the host measured by
    // both the lookup and the ping.
    private static final String DNS_SERVER = System.getProperty("speedtest.dns", "114.114.114.114");
    /**
     * Integer.getInteger falls back to 53 when the property is absent or not a valid integer.
     */
    private static final int DNS_PORT = Integer.getInteger("speedtest.dnsPort", 53);
    private static final String HOST = System.getProperty("speedtest.host", "my.speedtest.example");
    private String dnsyc;
    private String netyc;

    private CallBack callBack;
    public GetNetDnsAsyncTask(CallBack callBack){
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            long beginDate = System.currentTimeMillis();

            SimpleResolver resolver = new SimpleResolver(DNS_SERVER);
            resolver.setPort(DNS_PORT);
            Lookup lookup = new Lookup(HOST, Type.A);
            lookup.setResolver(resolver);
            // A fresh empty cache sends the query to the network instead of answering from an
            // earlier lookup's cache.
            Cache cache = new Cache();
            lookup.setCache(cache);
            lookup.run();
            if (lookup.getResult() == Lookup.SUCCESSFUL) {
                cache.toString().split("\\n");
            }

            long endDate = System.currentTimeMillis();
            // The time covers resolver setup and the lookup whether or not it succeeded; a start
            // of 1000 and an end of 1042 give "42ms".
            dnsyc = (endDate - beginDate) + "ms";

            getPing();
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(callBack != null){
            callBack.result(dnsyc,netyc);
        }
    }

    /**
     * 获取网络ping值
     */
    public void getPing() throws Exception {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        BufferedReader bf = null;
        try {
            // One echo request: ping ends after its reply, or after its wait when none comes, so
            // the read below cannot block forever; the loop stops at the first reply line.
            process = runtime.exec("ping -c 1 " + HOST);
            InputStreamReader isr = new InputStreamReader(process.getInputStream(),"GB2312");
            bf = new BufferedReader(isr);
            // 时间
            String str = null;
            while ((str = bf.readLine()) != null) {
                if (str.contains("time=")) {
                    // For a line ending in "time=23.4 ms" this yields "23.4 ms", which is cut to
                    // "23.4" and suffixed to "23.4ms". Without a space the raw text is kept and no
                    // suffix is added.
                    netyc = str.substring(str.indexOf("time=") + 5);
                    if (netyc.contains(" ")) {
                        netyc = netyc.substring(0, netyc.indexOf(" ")) + "ms";
                    }
                    break;
                }
            }
        } catch (Exception e) {
            throw new Exception();
        } finally {
            if (bf != null) {
                bf.close();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    public interface CallBack{
        public void result(String dnsyc, String netyc);
    }
}
