/*
 * Uploads one local file to the server in chunks, skipping chunks the server already holds. The
 * constructor opens the file read-only and computes its MD5. run then either asks the server about
 * that MD5 (when isCheckMd5 is set) or registers the file through saveFileInfo, and both paths
 * lead into uploadFile. uploadFile queues the chunk indices still missing and sends the first one.
 * Each successful chunk answer sends the next, so the queue, the resend set and a one-element
 * progress array are shared across Volley callbacks. Every failure report and every success report
 * is followed by closing the file.
 */
package com.eltelix.edu.teacher.task;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.android.volley.request.StringRequest;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.main.util.MD5Util;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFileUploadRunnable implements Runnable{

	
	
	/**
	 * 进度回调接口
	 */  
    private ProgressActionCallbackListener listener;
    private String TAG = BaseFileUploadRunnable.class.getSimpleName();
    
    /**
	 * 上传文件的唯一标识
	 */
	private String fileMd5;  
	
	/**
	 * When true the server is asked about the MD5 first; when false the file is registered and
	 * every chunk is sent from index 0.
	 */
	private boolean isCheckMd5;
    
    /**
	 * 文件
	 */
	private RandomAccessFile raf;
	
	/**
	 * 文件的名称
	 */
	private String fileName;
	
	/**
	 * 文件的大小
	 */
	private long totalSize;
	
	/**
	 * Default of 20 MiB (20,971,520 bytes). The MD5 check answer overwrites it before any offsets
	 * are computed, and uploadFile and uploadChunk both derive the chunk count and offsets from
	 * it.
	 */
	private int chunkSize = 1024*1024*20;

	/**
	 * Chunks still to send. They go one at a time, each after the last one's answer, so only one
	 * chunk is read into memory at once.
	 */
	private final LinkedList<Integer> chunksToSend = new LinkedList<Integer>();

	/**
	 * Chunks sent again once after an answer without success. A second such answer fails the upload.
	 */
	private final Set<Integer> resentChunks = new HashSet<Integer>();
	
		
	/**
	 * Open and hash failures are only printed. raf then stays null, which makes uploadChunk return
	 * without sending. A failed hash also leaves fileMd5 null, so startUpload does nothing.
	 */
	public BaseFileUploadRunnable (File localPath, boolean isCheckMd5, ProgressActionCallbackListener listener) {
		this.isCheckMd5 = isCheckMd5;
		fileName = localPath.getName();
		this.listener = listener;
	    try {
			this.raf = new RandomAccessFile(localPath, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
					
	    try {
			fileMd5 = MD5Util.getFileMD5String(localPath);
			Log.i("validMd5==", fileMd5);
			totalSize = localPath.length();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void run() { 
		Log.i(TAG, "开始上传");
		startUpload();
	}
		
	@DebugLog
	private void startUpload(){	
		Log.i("validMd5", "开始验证md5");
	    if(fileMd5 != null){	    	
    		final String url = EduURLConstant.CHECKFILE + fileMd5;
    		// A one-element array lets the anonymous listeners and every later chunk callback add
    		// to the same percentage.
    		final double[] progress = new double[] {0.0};
    		if(isCheckMd5){
    			StringRequest validMd5Request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
          	
	          		@Override
	          		public void onResponse(String response) {
	          			try {
			          		Log.i("validMd5", response);
			          		JSONObject jsonObject = new JSONObject(response);	
			          		
			          		// Taken from the server so that the offsets in uploadChunk use the
			          		// same size as the chunk numbers the server reports in chunkNoList.
			          		chunkSize = jsonObject.optInt("chunkSize");
			          		final String[] fileId = new String[] {jsonObject.optString("fileId")};
			          		boolean finished = jsonObject.optBoolean("finished", false); //得到文件状态
			          		boolean success = jsonObject.optBoolean("success", false);
			          		
		          			JSONArray chunkNoarray = jsonObject.optJSONArray("chunkNoList");
		          			final List<Integer> chunkNoList = new ArrayList<Integer>();
		          			// chunkNoList holds the indices already stored. A missing or empty
		          			// array leaves it empty, which makes uploadFile queue every chunk.
		          			if(chunkNoarray != null && chunkNoarray.length() > 0){
		          				for(int i=0; i < chunkNoarray.length(); i++){
		          					chunkNoList.add( chunkNoarray.getInt(i));
		          				}
		          			}		          	
		          			// A success answer with finished false resumes the partial upload.
		          			// With finished true both callbacks fire and nothing is sent. Any
		          			// other answer registers the file, passing finished and the list
		          			// along.
		          			if(success){
					          	if(!finished){
					          		uploadFile(false, fileId[0], chunkNoList, progress);						          		
					          	}else{
					          		//文件md5存在
						    		listener.onSuccess(fileName, fileMd5, fileId[0]);
		              				listener.onSaved(fileName, fileMd5, fileId[0]);
		              				closeFile();
					          	}	
		          			}else{
	
			    				saveFileInfo(finished, chunkNoList, progress);
		          			}				          		
		          		} catch (JSONException e) {
							e.printStackTrace();
							listener.onFailure(e.getMessage());
							closeFile();
						}
	          	    }
	          	}, new Response.ErrorListener() {
	                  @Override
	                  public void onErrorResponse(VolleyError error) {
	                	  Log.i("error==", "1111"+error.getMessage());
	                	  error.printStackTrace();
	                	  listener.onFailure(error.getMessage());
	                	  closeFile();
	                  }
	
	              });
			    validMd5Request.setShouldCache(false);
			    EleduApplication.getInstance().addToRequestQueue(validMd5Request);
    		}else{
    			Log.i(TAG, "开始上传语音");
    			// With an empty chunk list, uploadFile queues every chunk.
    			saveFileInfo(false, new ArrayList<Integer>(), progress);
    		}
	    }
	}
	//保存文件信息
	private void saveFileInfo(final boolean finished, final List<Integer> chunkNoList, final double[] progress) {
		//保存文件的信息到数据库
		String url = EduURLConstant.SAVEFILE+"?fileName="+ URLEncoder.encode(fileName) + "&fileSize=" + totalSize + "&md5=" + fileMd5;
		// The file name is URL-encoded, and the size and MD5 go along as query parameters of the
		// POST.
		StringRequest saveFlieInfoRequrst = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {   	
            @Override
            public void onResponse(String response) {
            	Log.i("response==", response);
            	String fileId = null;
            	boolean isSaveSuccess = false;
				try {
					JSONObject resultObject = new JSONObject(response);
					fileId = resultObject.optString("fileId");
					// getBoolean throws when success is absent, so isSaveSuccess stays false and
					// the save counts as failed.
					isSaveSuccess = resultObject.getBoolean("success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
            	
            	Log.i("isSaveSuccess==", isSaveSuccess+"");
            	if(isSaveSuccess){
            		// uploadFile only queues the chunks and starts the first request, so onSaved
            		// is reported as sending begins, not when it ends.
            		uploadFile(finished, fileId, chunkNoList, progress);	
            		listener.onSaved(fileName, fileMd5, fileId);
            	}else{
            		listener.onFailure("保存文件不成功");
            		closeFile();
            	}	
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	listener.onFailure(error.getMessage());
            	closeFile();
            }
        });
		saveFlieInfoRequrst.setShouldCache(false);
    	EleduApplication.getInstance().addToRequestQueue(saveFlieInfoRequrst);

	}
	/**
	 * Turns the stored-chunk list into the send queue and starts the chain. The chunk URL is
	 * UPLOAD_CHUNK + fileId + "/" + index.
	 */
	@DebugLog
	//文件上传在这已一块一块进行
	private void uploadFile(boolean finished, String fileId, List<Integer> chunkNoList, double[] progress){
		
		// Example: a 45 MiB file with 20 MiB chunks gives ceil(2.25) = 3 chunks, with indices 0 to
		// 2.
		int totalcount = (int) Math.ceil(totalSize / (double)chunkSize);

    	StringBuffer url = new StringBuffer(EduURLConstant.UPLOAD_CHUNK);
    	url.append(fileId);
    	url.append("/");
    	
    	// Adds 100/totalcount for each chunk the server already holds. With 3 chunks and chunk 0
    	// stored, progress starts at about 33.3.
    	for(int i=0; i<totalcount;i++){
    		if(!finished && chunkNoList.size() > 0 && chunkNoList.contains(i) ){
	    		//已经上传的块占总块数的比例
	    		progress[0] += (100.0 / totalcount);
	    		listener.onProgress(progress[0]);
    		}
    	}
    	
    	// Queues only the indices missing from chunkNoList. When finished is true or the list is
    	// empty, every index is queued.
    	for(int i=0; i<totalcount;i++){
    		if(!finished && chunkNoList.size() > 0) { //如果文件没有上传完就对文件进行分块上传否则直接上传
	    		if(!chunkNoList.contains(i)){
	    			chunksToSend.add(i);
	    		}
    		}else{
    			chunksToSend.add(i);
    		}
    	}	
    	if(!chunksToSend.isEmpty()){
    		int first = chunksToSend.poll();
    		uploadChunk(url.toString()+String.valueOf(first), progress, first);
    	}
	}
	
	/**
	 * Close errors are only printed, and raf keeps its reference after closing.
	 */
	private void closeFile(){
		if(raf != null){
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads chunk chunkCount into a byte array and posts it as the request body. The URL's last
	 * path segment is that index.
	 */
	@DebugLog
	void uploadChunk(final String url, final double[] progress, final int chunkCount){

		if(raf == null){
			return ;
		}
		
		// Recomputed from the current chunkSize so that the last index can be recognised.
		int totalcount = (int) Math.ceil(totalSize / (double)chunkSize);
		
		//每块读取的开始位置
		int offset = (chunkCount)*chunkSize;
			
		//当前块的字节数，最后一块取剩余部分
		int streamSize = 0;
		// Every chunk but the last is full size, and the last gets the remainder. Example: a 45
		// MiB file with 20 MiB chunks gives chunk 2 an offset of 40 MiB and a length of 5 MiB.
		if(chunkCount < totalcount-1){
			streamSize = chunkSize;
		}else{
			streamSize = (int) totalSize - offset;
		}

		final byte[] stream = new byte[streamSize];
		
		try {
			System.out.println("uploadChunk---" + offset+"-"+(offset+streamSize) +", url == "+url+"progress"+progress[0]);
			//从第chunkCount块开始读文件
			raf.seek(offset);
			//读下一块到stream字节数组的中
		    raf.read(stream);
		    
			MyStreamRequest streamRequest = new MyStreamRequest(url, stream, new Response.Listener<String>() {
				
	            @Override
	            public void onResponse(String response) {
	            	try {
	            		Log.i("response==", response);	            				
	            		JSONObject jsonObject = new JSONObject(response);
	            		boolean isSuccess = jsonObject.optBoolean("success", false);
	            		
	            		if(isSuccess){ //上传成功
	            			
	            			String fileId= jsonObject.getString("fileId");
		            		boolean finished = jsonObject.getBoolean("finished");
		            		
				    		if(finished){  //整个文件上传完成 
				    			listener.onSuccess(fileName, fileMd5, fileId);
				    			closeFile();
				    			
				    			// Cancels any still-queued requests tagged with this MD5, which is
				    			// the tag every chunk request gets below.
				    			EleduApplication.getInstance().getRequestQueue().cancelAll(fileMd5);
				    			
				    		}else{		
				    			// Each acknowledged chunk adds 100/totalcount. The cap keeps the
				    			// shown progress at or below 99 until the server reports finished.
				    			progress[0] += (100.0 / totalcount);
				    			Log.i("uploadChunk==", "progress"+progress[0]);
				    			if(progress[0] > 99.0){
				    				progress[0] = 99.0;
				    			}
		                		listener.onProgress(progress[0]);
	                		Integer next = chunksToSend.poll();
	                		if(next != null){
	                			// Keeps everything up to the last slash and appends the next
	                			// index. An empty queue sends nothing further.
	                			uploadChunk(url.substring(0, url.lastIndexOf('/') + 1) + next, progress, next);
	                		}
				    		}
	            		}else if(resentChunks.add(chunkCount)){
	            			// A response without success re-reads and resends the same chunk to
	            			// the same URL, once.
	            			uploadChunk(url, progress, chunkCount);
	            		}else{
	            			listener.onFailure(jsonObject.optString("msg"));
	            			closeFile();
	            		}
					} catch (Exception e) {
						e.printStackTrace();						
						// A response that cannot be parsed, or that lacks fileId or finished, gets
						// the same single resend as an unsuccessful answer.
						if(resentChunks.add(chunkCount)){
							uploadChunk(url, progress, chunkCount);
						}else{
							listener.onFailure(e.getMessage());
							closeFile();
						}
					}
	            }

	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	error.printStackTrace();	
	            	// Network errors end the upload with no resend of their own; only the retry
	            	// policy below applies to them.
	            	listener.onFailure(error.getMessage());
	            	closeFile();
	            }

	        });
			
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Charset","utf-8");
			// Content-Length matches the chunk's byte count.
			headers.put("Content-Length", String.valueOf(streamSize));
			streamRequest.setHeaders(headers);
			
			// 600,000 ms (ten minutes) initial timeout, one Volley retry, backoff multiplier 1.
			streamRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 1, 1) );
			streamRequest.setShouldCache(false);
			streamRequest.setTag(fileMd5);
			EleduApplication.getInstance().getRequestQueue().add(streamRequest);	
	
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure(e.getMessage());
			closeFile();
		}
		
	}
	

}
