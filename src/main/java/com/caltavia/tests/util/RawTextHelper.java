/*
 * Reads a whole stream as UTF-8 text, line by line, into one String.
 */
package com.caltavia.tests.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RawTextHelper {
    /*
     * 从InputStream中获取String
     * */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Every line, the last included, gets a \n, so "a\r\nb" becomes "a\nb\n" and an empty
            // stream gives ""; a read error returns the text read so far.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
