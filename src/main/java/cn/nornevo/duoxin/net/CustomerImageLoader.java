/*
 * Downloads an image through NetWorkClient and, once the whole response has arrived as bytes,
 * shows it in the given ImageView.
 */
package cn.nornevo.duoxin.net;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.nornevo.duoxin.util.NetWorkClient;

import com.loopj.android.http.BinaryHttpResponseHandler;

public class CustomerImageLoader {

	/**
	 * 下载url的图片并显示在iv上
	 */
	public static void imageLoaderAvatar(String url, final ImageView iv) {
		NetWorkClient.downLoadImage(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] binaryData) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the view
				// with no picture.
				iv.setImageBitmap(BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length));
			}
		});
	}
}
