/*
 * Builds and shows AlertDialog windows whose whole content is a caller-supplied layout resource, a
 * caller-supplied View, or an ImageView filled from a URL. Each method follows the same order:
 * create the dialog, show it, then size its window and replace its content. Window size is either
 * the default display size less a fixed pixel margin or an explicit width and height. The View and
 * picture variants close the dialog when the content is clicked, and the full-size View variant
 * and showPic also attach a MulitPointTouchListener to the content.
 */
package cn.nornevo.duoxin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.nornevo.duoxin.net.CustomerImageLoader;

public class PreviewDialogUtil
{
	public static void showView( Context context , boolean mCancelable , int layout)
	{
		AlertDialog dialog = new AlertDialog.Builder( context ).create();
		dialog.setCancelable(mCancelable);
		// show() comes before the window calls because showing the dialog installs its own default
		// content, which the later setContentView then replaces.
		dialog.show();
		
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();  
        // Size is in pixels, 50 less than the display on each axis; on a 1080x1920 display the
        // window is 1030x1870.
        window.setLayout(d.getWidth()-50, d.getHeight()-50 );
        
		window.setContentView(layout);
	}
	
	public static void showView( Context context , boolean mCancelable , int layout,int width,int height)
	{
		AlertDialog dialog = new AlertDialog.Builder( context ).create();
		dialog.setCancelable(mCancelable);
		dialog.show();
		
		Window window = dialog.getWindow();		
        // width and height go straight to the window, so they may be pixel sizes or LayoutParams
        // constants such as MATCH_PARENT.
        window.setLayout(width,height );
        
		window.setContentView(layout);
	}
	
	public static void showView( Context context , boolean mCancelable , View  view)
	{
		// Declared final so the click listener below can capture it and dismiss the dialog.
		final AlertDialog dialog = new AlertDialog.Builder( context ).create();
		dialog.setCancelable(mCancelable);
		dialog.show();
		
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();  
        window.setLayout(d.getWidth()-50, d.getHeight()-50 );
        
        window.setContentView(view);
        
        // Any click on the content view closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        view.setOnTouchListener(new MulitPointTouchListener());
	}
	
	public static void showView( Context context , boolean mCancelable , View  view,int width,int height )
	{
		final AlertDialog dialog = new AlertDialog.Builder( context ).create();
		dialog.setCancelable(mCancelable);
		dialog.show();
		
		Window window = dialog.getWindow();
        window.setLayout(width, height );
        
        window.setContentView(view);
        
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public static void showPic(final Context ctx,String url)
	{
		final AlertDialog dialog = new AlertDialog.Builder( ctx ).create();
		dialog.setCancelable(true);
		dialog.show();
		
		final Window window = dialog.getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();
		// The margin here is 30 pixels, smaller than the 50 used by showView; a 720x1280 display
		// gives a 690x1250 window.
		window.setLayout(d.getWidth()-30, d.getHeight()-30 );
		
		ImageView iv = new ImageView(ctx);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// The image is requested by URL into iv before iv becomes the window content.
		CustomerImageLoader.imageLoaderAvatar(url,iv);
		window.setContentView(iv);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		iv.setOnTouchListener(new MulitPointTouchListener());
	}
}
