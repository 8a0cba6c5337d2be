/*
 * Sends HTTP requests through one shared AsyncHttpClient with a 60-second timeout. Every method
 * first calls isNetWork, which shows a toast and returns false when there is no connection; the
 * request is then skipped and the handler is never called. The methods cover plain GET and POST,
 * JSON posts, multipart file uploads and a binary download that is written to a file.
 */
package cn.nornevo.duoxin.util;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import cn.nornevo.duoxin.R;
import cn.nornevo.duoxin.application.App;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class NetWorkClient {
	/**
	 * One client shared by all callers, configured once in the static block.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// The timeout is 60 * 1000 = 60000 milliseconds.
		client.setTimeout(60 * 1000);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (isNetWork())
			client.get(urlString, params, res);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (isNetWork())
			client.post(urlString, params, res);
	}

	/**
	 * 请求
	 * 
	 * @param ctx
	 * @param url
	 * @param content
	 * @param res
	 */
	public static void request(Context ctx, String url, String content,
			final AsyncHttpResponseHandler res) {
		try {
			if (isNetWork()) {
				// A null body is sent as an empty UTF-8 JSON entity rather than rejected.
				if (content == null) {
					content = "";
				}
				client.post(
						ctx,
						url,
						new StringEntity(content,
								"utf-8"), "application/json",
						res);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @param res
	 */
	public static void downLoadImage(String url,
			final BinaryHttpResponseHandler res) {
		if (isNetWork())
			client.get(url, res);
	}

	/**
	 * 上传文件
	 * 
	 * @param networkUrl
	 * @param fileParamKey
	 * @param fileUrl
	 * @param paramMap
	 * @param res
	 */
	public static void uploadFile(String networkUrl, String fileParamKey,
			String fileUrl, Map<String, String> paramMap,
			final AsyncHttpResponseHandler res) {
		// If the file cannot be opened, the error is printed and paramMap is skipped, but the post
		// is still sent. When fileUrl is null, the post goes out with no parameters.
		if (isNetWork()) {

			RequestParams params = new RequestParams();
			if (fileUrl != null) {
				try {
					File myFile = new File(fileUrl);
					// The file goes under fileParamKey, and the paramMap entries go into the same
					// request as plain fields.
					params.put(fileParamKey, myFile);
					if (paramMap != null) {
						for (String key : paramMap.keySet()) {
							params.put(key, paramMap.get(key));
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			client.post(networkUrl, params, res);

		}
	}

	/**
	 * 下载文件
	 * 
	 * @param ctx
	 * @param url
	 * @param file
	 * @param progressBar
	 */
	public static void downFile(final Context ctx, String url, final File file,
			final ProgressBar progressBar) {
		if (isNetWork()) {
			// The handler accepts only responses of content type audio/amr.
			String[] allowedTypes = new String[] { "audio/amr" };
			client.post(url, new BinaryHttpResponseHandler(allowedTypes) {
				@Override
				public void onSuccess(byte[] binaryData) {
					super.onSuccess(binaryData);
					// On a non-empty body, the bytes are written to the target file and the
					// progress bar is hidden. An empty body leaves the bar visible.
					if (binaryData != null && binaryData.length > 0) {
						FileUtils.getFileFromBytes(binaryData,
								file.getAbsolutePath());
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFailure(Throwable error, byte[] binaryData) {
					System.out.println(error);
					// Failure is reported to the user only by this toast; nothing is returned to
					// the caller.
					ToastUtil.show(ctx, "下载文件失败");
				}
			});
		}

	}

	/**
	 * 网络链接状态
	 * 
	 * @return
	 */
	public static boolean isNetWork() {
		// Uses the application context in App.ctx, so it works without an activity. It shows the
		// network_error string when offline.
		boolean isNetArr = Utils.isNetworkConnected(App.ctx);
		if (!isNetArr) {
			ToastUtil.show(App.ctx, App.ctx.getString(R.string.network_error));
		}
		return isNetArr;
	}
}
