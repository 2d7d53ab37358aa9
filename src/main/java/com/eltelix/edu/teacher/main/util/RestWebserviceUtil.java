/*
 * Wraps Apache HttpClient for blocking GET, form POST, JSON POST and raw file uploads, and uses
 * Volley for a queued file download, returning response bodies as strings. Most blocking methods
 * build a fresh client through initHttp, return the body only on HTTP 200 and otherwise return
 * null, then shut the client's connection manager down. File transfers report progress by writing
 * percent and status into the FileBean held by a CzingMessageBean and posting an Intent carrying
 * that bean on the default EventBus. Upload progress comes from MyFileEntity wrapping the socket
 * stream in OutputStreamProgress. Download progress also reaches listeners in a static list filled
 * by register.
 */
package com.eltelix.edu.teacher.main.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.DownloadRequest;
import com.eltelix.edu.teacher.im.interfaces.OnProgressListener;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.FileBean;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestWebserviceUtil {

    /**
     * Used for both the socket and connection timeouts, which HttpClient reads in milliseconds: 3
     * * 1000 * 1000 = 3,000,000 ms, which is 50 minutes.
     */
    public static int TIME_OUT_DELAY = 3 * 1000 * 1000;

    private static final String TAG = RestWebserviceUtil.class.getSimpleName();

    /**
     * 初始化连接，设置超时和编码
     * 
     * @return
     */
    public static HttpClient initHttp() {
        // Every call builds a new client, and each caller shuts its connection manager down when
        // done, so connections are never pooled across requests.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter("http.socket.timeout", TIME_OUT_DELAY);
        httpClient.getParams().setIntParameter("http.connection.timeout", TIME_OUT_DELAY);
        // 设置编码
        httpClient.getParams().setParameter("http.protocol.content-charset", HTTP.UTF_8);
        return httpClient;
    }

    /** get请求 */
    public static String getMethod(String uri) {
        networkDetect();
        String result = null;
        HttpClient httpClient = initHttp();

        HttpResponse response;
        try {
            HttpGet getWebServiceUrl = new HttpGet(uri);
            // Only getMethod and getPostMethod send this header; the form, file and plain JSON
            // posts do not.
            getWebServiceUrl.addHeader("resFrom", "phone");
            response = httpClient.execute(getWebServiceUrl);

            // Any status other than 200 leaves result null, and so does any exception caught
            // below, so callers cannot tell a network failure from a server error.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = (InputStream) (response.getEntity().getContent());
                result = inStream2String(in);
            }
        } catch (Exception e) {
            Log.e("e", e.toString());
        } finally {
            // Runs after the body has been fully read by inStream2String, so shutting down here
            // does not cut off the stream.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Http post方法
     * 
     * @param uri
     * @param paramList
     * @return
     */
    public static String postMethod(String uri, List<NameValuePair> paramList) {
        networkDetect();
        String result = null;
        HttpClient httpClient = initHttp();

        HttpPost postWebServiceUrl = new HttpPost(uri);
        try {
            // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, for example
            // a=1 and b=x y gives a=1&b=x+y.
            HttpEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
            postWebServiceUrl.setEntity(entity);
            HttpResponse response = httpClient.execute(postWebServiceUrl);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                result = inStream2String(in);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("e", "" + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("e", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("e", "" + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /** Post Json */
    public static String getPostMethod(String uri, JSONObject json) {
        networkDetect();
        String result = null;
        HttpClient httpClient = initHttp();

        HttpPost postWebServiceUrl = new HttpPost(uri);
        // Marks the body as JSON so the server parses the StringEntity built below as JSON rather
        // than form data.
        postWebServiceUrl.addHeader("Content-Type", "application/json");
        postWebServiceUrl.addHeader("resFrom", "phone");
        try {
            // As in post() and Post(), the body is encoded as UTF-8.
            HttpEntity e = new StringEntity(json.toString(), HTTP.UTF_8);
            postWebServiceUrl.setEntity(e);
            HttpResponse response = httpClient.execute(postWebServiceUrl);

            response.getStatusLine().getStatusCode();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                result = inStream2String(in);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("e", "" + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("e", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("e", "" + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * 
     * 功能描述：上传图片
     * 
     * @param uri
     *            请求地址
     * @param filepath
     *            要上传的文件地址
     * @return
     */
    public static String postPicture(String uri, String filepath) {
        String result = null;
        HttpClient httpClient = initHttp();
        HttpPost postWebServiceUrl = new HttpPost(uri);
        try {
            File f = new File(filepath);
            // A missing file returns the empty string before any request is sent, which lets
            // callers tell it apart from the null returned on HTTP or I/O failure.
            if (!f.exists()) {
                Log.i("上传图片时：", "" + filepath);
                return "";
            }
            // The file is sent as the whole raw request body, not as a multipart form, so the
            // server gets the bytes without a file name.
            HttpEntity e = new FileEntity(f, "application/octet-stream");
            postWebServiceUrl.setEntity(e);
            HttpResponse response = httpClient.execute(postWebServiceUrl);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = (InputStream) (response.getEntity().getContent());
                result = inStream2String(in);
                Log.i("上传图片后返回：", "" + result);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("e", "" + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("e", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("e", "" + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    public static void networkDetect() {
    }

    /**
     * Sends an optional JSON string and returns the body whatever the status code is; a null json
     * sends a POST with no entity.
     */
    public static String post(String uri, String json) {
        networkDetect();
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader("Content-Type", "application/json");

        String result = null;
        try {
            if (json != null) {
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
            }
            HttpClient client = initHttp();

            HttpResponse response = client.execute(httpPost);
            // Unlike Post, the body is read even for error statuses, so a 404 or 500 page comes
            // back as a normal string.
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // Any failure, including a null entity or a connection error, yields null.
            result = null;
            Log.e("rest", "" + e.toString());
        }
        return result;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks into memory and closes both streams, so the
     * caller must not reuse the InputStream afterwards.
     */
    private static String inStream2String(InputStream in) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        baos.close();
        in.close();
        byte[] byteArray = baos.toByteArray();
        // Decodes with the platform default charset, not the UTF-8 set on the client, so non-ASCII
        // text reads correctly only where that default is UTF-8.
        return new String(byteArray);
    }

    /**
     * Same request as post, but the body is returned only on HTTP 200; any other status or any
     * exception gives null.
     */
    public static String Post(String path, String json) {

        networkDetect();

        String result = null;
        try {

            HttpPost httpPost = new HttpPost(path);
            httpPost.addHeader("Content-Type", "application/json");

            if (json != null) {
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
            }

            HttpClient client = initHttp();

            HttpResponse response = client.execute(httpPost);
            int state = 0;

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                Log.d("rest", "state:" + state);
            }
        } catch (Exception e) {
            Log.d("rest", "e" + e);
        }
        return result;
    }

    /**
     * Same as postPicture, but the body is a MyFileEntity, so each chunk written to the socket
     * updates paramBean's progress and posts an EventBus event while execute is still blocking.
     */
    public static String postPictureWithProgress(String uri, String filepath, CzingMessageBean paramBean, Context context) {
        String result = null;
        HttpClient httpClient = initHttp();
        HttpPost postWebServiceUrl = new HttpPost(uri);
        try {
            File f = new File(filepath);
            if (!f.exists()) {
                Log.i("上传图片时：", "" + filepath);
                return "";
            }
            // The entity keeps paramBean and context and hands them to the OutputStreamProgress it
            // creates when the client writes the body.
            MyFileEntity e = new MyFileEntity(f, "application/octet-stream", paramBean, context);
            postWebServiceUrl.setEntity(e);
            HttpResponse response = httpClient.execute(postWebServiceUrl);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream in = (InputStream) (response.getEntity().getContent());
                result = inStream2String(in);
                Log.i("上传图片后返回：", "" + result);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("e", "" + e.getMessage());
        } catch (ClientProtocolException e) {
            Log.e("e", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("e", "" + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Downloads the bean's server path to its local path on the calling thread, updating the
     * FileBean's progress and status as bytes arrive. It returns null in every path, so callers
     * learn the outcome from the bean and the posted events.
     */
    public static String getFileMethod(Context mContext, final CzingMessageBean bean) {
        String result = null;
        HttpClient httpClient = initHttp();
        final FileBean fileBean = bean.getFileBean();

        Log.i("---getFileMethod----", "getMessageId()" + bean.getMessageId() + "---ServerPath()" + fileBean.getServerPath() + "----"
                + bean.getFileBean().getFileSize() + "---localPath---" + fileBean.getLocalPath());
        HttpGet getWebServiceUrl = new HttpGet(fileBean.getServerPath());
        InputStream in = null;
        OutputStream output = null;
        try {
            HttpResponse response = httpClient.execute(getWebServiceUrl);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                in = (InputStream) (response.getEntity().getContent());
                File file = new File(fileBean.getLocalPath());

                output = new FileOutputStream(file);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = 0;

                // The declared size comes from the bean as a string; a non-numeric value throws
                // NumberFormatException, which the catch below logs, so nothing is written.
                long fileSize = Integer.parseInt(fileBean.getFileSize());
                // Bytes per percent: with a declared size of 250,000, counts is 2500, so after
                // 5,000 bytes progress is 2. A size under 100 gives 0, which is clamped to 1, and
                // then progress equals the byte count and can pass 100.
                int counts = (int) (fileSize / 100);
                int onCounts = counts <= 0 ? 1 : counts;

                int currentProgress = 0;
                int oldProgress = 0;
                while ((length = in.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    currentProgress += length;
                    int progress = currentProgress / onCounts;
                    // Only an increase in the whole percent posts an event, so a 1024-byte read
                    // that does not move the percent sends nothing.
                    if (progress > oldProgress) {
                        fileBean.setFileProgress(progress);
                        if (progress >= 100) {
                            // Downloads use negative status codes, -2 while in progress and -3
                            // once progress reaches 100, whereas uploads in OutputStreamProgress
                            // use 2 and 3.
                            fileBean.setFileStatus(-3);
                        } else {
                            fileBean.setFileStatus(-2);
                        }
                        Log.v("----------------", "bean:" + bean.getMessageId() + "----" + currentProgress);

                        Intent intent = new Intent();
                        intent.addCategory("com.eltelix.im.parent.category.filetransfer");
                        intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
                        intent.putExtra("message", bean);
                        // The Intent is posted as an EventBus event, not broadcast, so only
                        // EventBus subscribers to Intent see it; the category and action let them
                        // tell file-transfer updates apart.
                        EventBus.getDefault().post(intent);
                    }
                    oldProgress = progress;
                }

                output.flush();
                output.close();
                in.close();
            }

        } catch (Exception e) {
            Log.i("---上传文件时---", "" + e.getMessage());
        } finally {
            // Closes the streams again on every path, including after an exception during the
            // copy; closing a stream twice here only risks an IOException, which is ignored.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Queues an asynchronous Volley download of the bean's server path to its local path and
     * returns at once; the callbacks update the bean, notify the registered listeners and post
     * EventBus Intents.
     */
    public static void downloadFile(Context mContext, final CzingMessageBean bean) {
        final FileBean fileBean = bean.getFileBean();
        String url = fileBean.getServerPath();
        // Parsed before the request is built and outside any try, so a non-numeric size throws to
        // the caller. A size of 0 would make the percent division in onProgress throw.
        final int fileSize = Integer.parseInt(fileBean.getFileSize());
        DownloadRequest downloadRequest = new DownloadRequest(url, fileBean.getLocalPath(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "onResponse:" + s.toString());
                // Treats the download as complete only when the returned string equals the bean's
                // local path, ignoring case; any other value changes no state.
                if (s.equalsIgnoreCase(fileBean.getLocalPath())) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onUpdate(100, bean);
                    }
                    fileBean.setFileStatus(-3);
                    fileBean.setFileProgress(100);
                    bean.setFileBean(fileBean);
                    Intent intent = new Intent();
                    intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
                    intent.addCategory("com.eltelix.im.parent.category.filetransfer");
                    intent.putExtra("message", bean);
                    EventBus.getDefault().post(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure resets the bean to status -1 and progress 0 and posts it, so subscribers
                // can show the transfer as failed; registered listeners get no call here.
                fileBean.setFileStatus(-1);
                fileBean.setFileProgress(0);
                bean.setFileBean(fileBean);

                Intent intent = new Intent();
                intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
                intent.addCategory("com.eltelix.im.parent.category.filetransfer");
                intent.putExtra("message", bean);
                EventBus.getDefault().post(intent);
                volleyError.printStackTrace();
                Log.e("downloadRequest", "error");
            }
        });
        downloadRequest.setOnProgressListener(new Response.ProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                for (int i = 0; i < listeners.size(); i++) {
                    // Percent uses the size declared in the bean, not the totalSize reported by
                    // Volley. With fileSize 2000 and 500 bytes transferred, 100 * 500 / 2000 = 25;
                    // the multiplication is done in long, so large files do not overflow before
                    // dividing.
                    listeners.get(i).onUpdate((int) (100*transferredBytes/fileSize), bean);
                }
                Log.i("downloadRequest", "totalSize:" + fileSize + ",transferredBytes:" + transferredBytes + ",flieSize:" + fileBean.getFileSize());
            }
        });
        // Hands the request to the application-wide Volley queue, so the callbacks run later,
        // after this method has returned.
        EleduApplication.getInstance().addToRequestQueue(downloadRequest);
    }

    /**
     * Listeners go into one static list shared by every download, so each registered listener
     * receives updates for all beans and must be removed with unRegister to stop them.
     */
    public static void register(OnProgressListener listener) {
        listeners.add(listener);
    }

    public static void unRegister(OnProgressListener listener) {
        // Removes the listener by equals; if it was added twice, only one entry is removed.
        listeners.remove(listener);
    }

    /**
     * Plain ArrayList with no synchronization, read by the download callbacks and changed by
     * register and unRegister.
     */
    private static List<OnProgressListener> listeners = new ArrayList<OnProgressListener>();

    /**
     * FileEntity whose writeTo counts the bytes the client writes, so upload progress can be
     * reported while the request body is sent.
     */
    static class MyFileEntity extends FileEntity {

        private OutputStreamProgress outstream;
        private CzingMessageBean paramBean;
        private Context context;

        public MyFileEntity(File file, String contentType, CzingMessageBean paramBean, Context context) {
            super(file, contentType);
            this.paramBean = paramBean;
            this.context = context;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // A new counting wrapper is made on each writeTo, so a retried write starts its count
            // from zero, and getProgress reflects only the latest attempt.
            this.outstream = new OutputStreamProgress(outstream, this.getContentLength(), paramBean, context);
            super.writeTo(this.outstream);
        }

        /**
         * Returns the percent written so far, for example 512 of 2048 bytes gives 25. It returns 0
         * before writeTo has run or when the content length is unknown or zero.
         */
        public int getProgress() {
            if (outstream != null) {
                long contentLength = this.getContentLength();
                if (contentLength > 0) {
                    long writtenLength = outstream.getWrittenLength();
                    return (int) (100 * writtenLength / contentLength);
                }
            }
            return 0;

        }
    }

    /**
     * Delegating OutputStream that counts bytes written; only the three-argument write also
     * updates the bean's progress and status and posts an EventBus event.
     */
    static class OutputStreamProgress extends OutputStream {
        private final OutputStream outstream;
        /**
         * Volatile so getWrittenLength on another thread sees the count that the writing thread
         * last stored.
         */
        private volatile long bytesWritten = 0;
        private long totalLen = 1L;
        private CzingMessageBean paramBean;
        private Context context;

        public OutputStreamProgress(OutputStream outstream, long totalLen, CzingMessageBean paramBean, Context context) {
            this.outstream = outstream;
            this.totalLen = totalLen;
            this.paramBean = paramBean;
            this.context = context;
        }

        @Override
        public void write(int b) throws IOException {
            // Single-byte and whole-array writes only add to the count and post nothing; progress
            // is pushed only by the three-argument write below.
            this.outstream.write(b);
            this.bytesWritten++;
        }

        @Override
        public void write(byte[] b) throws IOException {
            this.outstream.write(b);
            this.bytesWritten += b.length;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.outstream.write(b, off, len);
            this.bytesWritten += len;
            // For a 4096-byte file after 1024 bytes, 100 * 1024 / 4096 = 25. A totalLen of 0 would
            // throw ArithmeticException here.
            int pro = (int) (100 * bytesWritten / totalLen);
            paramBean.getFileBean().setFileProgress(pro);
            if (pro < 100) {
                // Status 2 marks an upload in progress and 3 a finished one, set on the FileBean
                // inside paramBean, which is also the object posted below.
                paramBean.getFileBean().setFileStatus(2);
            } else {
                paramBean.getFileBean().setFileStatus(3);
            }
            Intent intent = new Intent();
            intent.addCategory("com.eltelix.im.parent.category.filetransfer");
            intent.setAction("com.eltelix.im.parent.action.filetransfer.send.progress");
            intent.putExtra("message", paramBean);
            // Posted on every chunk, not only when the percent changes, so subscribers may receive
            // several events with the same progress.
            EventBus.getDefault().post(intent);
        }

        @Override
        public void flush() throws IOException {
            this.outstream.flush();
        }

        @Override
        public void close() throws IOException {
            this.outstream.close();
        }

        /**
         * Read by MyFileEntity.getProgress to compute the percent from the wrapped entity's
         * content length.
         */
        public long getWrittenLength() {
            return this.bytesWritten;
        }

    }

}
