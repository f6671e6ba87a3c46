/*
 * Sends a form-encoded POST and returns the whole response body, blocking the calling thread while
 * a helper thread does the request.
 */
package jp.calberia.free.tudj;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DJLibNet {

    /**
     * Posts the form and returns the answer's bytes, or null when it fails. The request runs on
     * a thread of its own, since Android forbids network on the UI thread; the caller waits.
     */
    public static byte[] httpPost(final String url, final String params) {
        FutureTask<byte[]> task = new FutureTask<byte[]>(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
                try {
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = con.getOutputStream();
                    // params is sent as its UTF-8 bytes exactly as given, so it must already be in
                    // form-encoded shape.
                    os.write(params.getBytes("UTF-8"));
                    os.close();
                    // Any status other than 200 gives null; the body is read only on success.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return null;
                    InputStream is = con.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] ba = new byte[4096];
                    for (int n; (n = is.read(ba)) > 0; )
                        bos.write(ba, 0, n);
                    is.close();
                    return bos.toByteArray();
                } finally {
                    // disconnect runs on every path, including the null return and exceptions.
                    con.disconnect();
                }
            }
        });
        new Thread(task).start();
        try {
            // get() has no timeout of its own and waits for the thread; an exception thrown in
            // call(), or an interruption, ends as null.
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }
}
