/*
 * Stand-in for the image pager library's ImagePagerActivity, which can't be had here. It shows the
 * picture at extra image_index of extra image_urls, loaded through CustomerImageLoader, and a tap
 * on the picture moves on to the next one (after the last, back to the first).
 */
package com.loveplusplus.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.nornevo.duoxin.net.CustomerImageLoader;

public class ImagePagerActivity extends Activity {
	private String[] urls;
	private int index;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("image_urls");
		imageView = new ImageView(this);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show((index + 1) % urls.length);
			}
		});
		setContentView(imageView);
		show(getIntent().getIntExtra("image_index", 0));
	}

	private void show(int position) {
		index = position;
		setTitle((position + 1) + "/" + urls.length);
		CustomerImageLoader.imageLoaderAvatar(urls[position], imageView);
	}
}
