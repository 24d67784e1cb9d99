/*
 * Builds the parameter bodies for the app server and sends them over HTTP, and also downloads
 * files and works out server base URLs. Callers first reset a named group in the shared dctParams
 * map with initArrayParams, then fill it with addParams or addParamsEntity, then call one of the
 * send methods. getStringParams turns that group into a "params=" JSON body, which is passed
 * through encrypt. sendPostRequest2 also runs the reply through decrypt, which undoes an XOR and
 * then a URL-safe Base64 step. Network and parse errors are caught and printed, so callers get an
 * empty result instead of an exception.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.util.Base64;

import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpHelper {

    /**
     * Holds one request parameter; the value stays an Object because its runtime type decides how
     * getEncryptStringParams writes it into the JSON.
     */
    static class NameValuePair {
        private String name;
        private Object value;

        public NameValuePair(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Maps a caller-chosen group key to its parameter list; all callers share it, so each request
     * should use its own key or reset the key right before use.
     */
    public static HashMap<String, ArrayList<NameValuePair>> dctParams = new HashMap<>();

    public static String getServerUploadPath() {
        return getPerfixUrl();
    }

    public static String getUploadURL() {
        return getPerfixUrl() + "Upload_Files.aspx";
    }

    public static String getUploadCrashURL() {
        return getPerfixUrl() + "Upload_Crash.aspx";
    }

    public static String getUrl(String url) {
        return getPerfixUrl() + url;
    }

    /**
     * A key used before is cleared, not replaced, so the same list object is reused; this must run
     * before addParams for a new key, since addParams does no null check.
     */
    public static void initArrayParams(final String group_key) {
        if (dctParams.containsKey(group_key) == true)
            dctParams.get(group_key).clear();
        else
            dctParams.put(group_key, new ArrayList<NameValuePair>());
    }

    /**
     * Same reset as above, then "Action" is always the first pair, so it leads the JSON that is
     * built later.
     */
    public static void initArrayParams(final String group_key, final String action) {
        if (dctParams.containsKey(group_key) == true)
            dctParams.get(group_key).clear();
        else
            dctParams.put(group_key, new ArrayList<NameValuePair>());

        addParams(group_key, "Action", action);
    }

    /**
     * Duplicate names are not merged; each call appends a new pair, and every pair is written to
     * the JSON in order.
     */
    public static void addParams(final String group_key, final String name, final Object value) {
        dctParams.get(group_key).add(new NameValuePair(name, value));
    }

    /**
     * Copies every public field (getFields includes inherited ones) as a name/value pair; a field
     * that cannot be read is printed and skipped, and the group must already exist.
     */
    public static <T> void addParamsEntity(final String group_key, T entity) {
        ArrayList<NameValuePair> actParams = dctParams.get(group_key);

        Field[] fields = entity.getClass().getFields();
        for(Field field: fields)
        {
            try {
                Object value = field.get(entity);
                actParams.add(new NameValuePair(field.getName(), value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to a 10 000 ms connect timeout.
     */
    public static String sendPostRequest(final String group_key, final String url) throws Exception {
        return sendPostRequest(group_key, url, 10 * 1000);
    }

    public static String sendPostRequest2(final String group_key, final String url) throws Exception {
        return sendPostRequest2(group_key, url, 10 * 1000);
    }

    /**
     * Produces the form body, for example "params={"Action":"login","uid":7}" before encrypt is
     * applied.
     */
    public static String getStringParams(final String group_key) {
        return "params=" + getEncryptStringParams(group_key);
    }

    /**
     * Serializes the group into flat JSON and appends extra pairs to the stored list, so each new
     * request needs initArrayParams first.
     */
    public static String getEncryptStringParams(final String group_key) {
        StringBuffer sb = new StringBuffer();

        ArrayList<NameValuePair> actParams = dctParams.get(group_key);

        // A caller-supplied "uid" takes priority; the logged-in user's id is added only when none
        // is present.
        boolean bContainUID = false;
        for (NameValuePair nameValuePair : actParams) {
            if (nameValuePair.getName().equals("uid")) {
                bContainUID = true;
                break;
            }
        }
        if (bContainUID == false && GlobalSetting.userInfo != null)
            actParams.add(new NameValuePair("uid", GlobalSetting.userInfo.user_id));

        // Added on every call, but only Integer, Double, Float and String values are written
        // below, so a value of any other type is left out of the JSON.
        actParams.add(new NameValuePair("deviceHash", GlobalSetting.userInfo));

        sb.append("{");

        // Each entry ends with a comma that is removed later; doubles use %f, so 1.5 becomes
        // 1.500000, and newlines inside strings become "{{#}}".
        for (NameValuePair nameValuePair : actParams) {
            if (nameValuePair.getValue() instanceof Integer)
                sb.append(String.format("\"%s\":%d,", nameValuePair.getName(), nameValuePair.getValue()));
            else if (nameValuePair.getValue() instanceof Double || nameValuePair.getValue() instanceof Float)
                sb.append(String.format("\"%s\":%f,", nameValuePair.getName(), nameValuePair.getValue()));
            else if (nameValuePair.getValue() instanceof String)
                sb.append(String.format("\"%s\":\"%s\",", nameValuePair.getName(), Utility.getSafeString(nameValuePair.getValue()).replace("\n", "{{#}}")));
        }

        // A length of 1 means only "{" was written, so an empty string is returned instead of "}".
        if (sb.length() == 1)
            return "";

        // Drops the trailing comma before closing the object: "{"a":1," becomes "{"a":1}".
        return encrypt(sb.deleteCharAt(sb.length() - 1).append("}").toString());
    }

    /**
     * Reads the reply of a GET request to an absolute URL, decoding it with the given charset; no
     * parameters are sent.
     */
    public static String sendPostRequestFullURL(final String url, final String charset, int nTimeout) throws Exception
    {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(nTimeout);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        BufferedReader reader = null;
        InputStreamReader isr = null;

        InputStream inputStream = null;
        StringBuffer sb = new StringBuffer();

        try
        {
            conn.connect();

            // Any status of 300 or above is treated as failure; the catch below prints it and an
            // empty string is returned.
            if (conn.getResponseCode() >= 300) {
                throw new Exception("cannot connection server");
            }

            inputStream = conn.getInputStream();
            isr = new InputStreamReader(inputStream, charset);
            reader = new BufferedReader(isr);

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (Exception ex)
        {
            // Errors are printed rather than thrown, so the caller gets whatever lines were read,
            // usually "".
            ex.printStackTrace();
        }
        finally
        {
            if (reader != null)
                reader.close();
            if (isr != null)
                isr.close();
            if (inputStream != null)
                inputStream.close();
        }

        return sb.toString();
    }

    /**
     * Relative paths get the app server prefix, so "Login.aspx" is sent to getPerfixUrl() +
     * "Login.aspx"; nTimeout is in milliseconds and is used only for connecting.
     */
    public static String sendPostRequest(final String group_key, final String url, int nTimeout) throws Exception {
        String send_url = url;
        if (url.startsWith("http") == false)
            send_url = getUrl(url);

        URL u = new URL(send_url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(nTimeout);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        OutputStreamWriter ow = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        InputStream inputStream = null;
        StringBuffer sb = new StringBuffer();

        try {
            conn.connect();

            outputStream = conn.getOutputStream();
            ow = new OutputStreamWriter(outputStream, "utf-8");
            ow.write(getStringParams(group_key));
            ow.flush();

            // Reading the response code completes the write, so the body must be flushed before
            // this check.
            if (conn.getResponseCode() >= 300) {
                throw new Exception("cannot connection server");
            }

            inputStream = conn.getInputStream();
            // Reads with the platform default charset, while the request body is written as UTF-8.
            isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ow != null)
                ow.close();
            if (outputStream != null)
                outputStream.close();
            if (reader != null)
                reader.close();
            if (isr != null)
                isr.close();
            if (inputStream != null)
                inputStream.close();
        }

        return sb.toString();
    }

    /**
     * Works like sendPostRequest, except that line breaks are kept in the reply and the result is
     * passed through decrypt before it is returned.
     */
    public static String sendPostRequest2(final String group_key, final String url, int nTimeout) throws Exception {
        String send_url = url;
        if (url.startsWith("http") == false)
            send_url = getUrl(url);

        URL u = new URL(send_url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(nTimeout);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        OutputStreamWriter ow = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;
        InputStream inputStream = null;

        String result = null;

        try {
            conn.connect();

            outputStream = conn.getOutputStream();
            ow = new OutputStreamWriter(outputStream, "utf-8");
            ow.write(getStringParams(group_key));
            ow.flush();

            if (conn.getResponseCode() >= 300) {
                throw new Exception("cannot connection server");
            }

            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is given back its "\n" so the text passed to decrypt keeps its line
                // layout.
                buffer.append(line + "\n");
            }
            result = buffer.toString();

            decrypt(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ow != null)
                ow.close();
            if (outputStream != null)
                outputStream.close();
            if (inputStream != null)
                inputStream.close();
        }

        // When the request fails, result is still null; decrypt then catches the error and returns
        // "".
        return decrypt(result);
    }


    /**
     * Returns its input unchanged, so request bodies are sent as plain JSON.
     */
    public static String encrypt(final String str) {
        return str;
    }

    /**
     * Reverses the server encoding: each UTF-8 byte is XORed with 13, then the bytes are
     * Base64-decoded in URL-safe form with no line wraps; null or malformed input gives "".
     */
    public static String decrypt(final String str) {
        String result = "";
        try {
            byte[] bytes = str.getBytes("utf-8");
            for (int i = 0; i < bytes.length; i++)
            {
                // XOR with 13 flips the low bits 0, 2 and 3 of each byte, and applying it twice
                // gives back the original byte.
                bytes[i] ^= 13;
            }
            // The decoded bytes are turned into a String with the platform default charset.
            byte[] decBase64 = Base64.decode(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            result = new String(decBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Downloads the file at the given address and saves it to the given path.
     * @param url download address
     * @param filePath local path to save to
     */
    public static void downloadFileFromServer(String url, String filePath){
        // The file reference is kept outside the try so that a failed copy can delete the partial
        // file.
        File file = null;
        FileOutputStream fos = null;
        try {
            URL httpUrl = new URL(url);
            InputStream is = httpUrl.openConnection().getInputStream();
            file = new File(filePath);
            fos = new FileOutputStream(file);
            byte[] b = new byte[4096];
            int len;
            while((len = is.read(b)) != -1){
                fos.write(b, 0, len);
            }
            fos.flush();
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A non-null fos means the target file was opened, so the half-written file is closed
            // and deleted; an error raised before that point leaves nothing to delete.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
        }
    }

    /**
     * The JVM system property overrides the built-in default, which allows the server to change
     * without editing code; the result ends in "/" so paths can be appended directly.
     */
    public static String getPerfixUrl() {
        return System.getProperty("learnlanguage.appServer", "http://203.0.113.10:8081/app/");
    }

    /**
     * Base URL for admin-hosted assets such as word images; it is overridable in the same way as
     * getPerfixUrl.
     */
    public static String getPerfixAdminUrl() {
        return System.getProperty("learnlanguage.adminServer", "http://203.0.113.10:8082/");

    }
}
