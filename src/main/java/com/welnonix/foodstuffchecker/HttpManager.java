/*
 * Sends one HTTP request with HttpURLConnection, taking the method and URI from a RequestPackage,
 * and returns the reply body as text. Any IOException, including the one getInputStream throws for
 * an error status, is printed and yields an empty string.
 */
package com.welnonix.foodstuffchecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    /**
     * Sends the request and returns the reply's body, or an empty string when the request fails.
     */
    public static String getData(RequestPackage p) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(p.getUri()).openConnection();
            con.setRequestMethod(p.getMethod());
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets \n back and even a one-line reply
                // ends in a newline.
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
