package cn.nornevo.duoxin.ui;

import android.app.Activity;

/**
 * Named only by MainActivity.cutsomBitmapCrop, which nothing calls.
 */
public class CropImageActivity extends Activity {
}
