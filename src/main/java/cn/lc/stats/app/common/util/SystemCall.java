/*
 * Wraps common system actions for one Activity: playing a default system sound, launching the
 * camera or video recorder, opening a file or URL in another app, and picking an image. The
 * capture and pick methods use startActivityForResult, so results come back to that Activity's
 * onActivityResult. The view methods throw ActivityNotFoundException if no installed app handles
 * the Intent.
 */
package cn.lc.stats.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class SystemCall
{
	public SystemCall(Activity activity, Context c) {
		this.ac = activity;
		this.context = c;
	}

	private Activity ac;
	private Context context;

	/**
	 * 取得系统Sdk
	 * 
	 * @return
	 */
	public static String getMobileSDK() {
		return Build.VERSION.SDK;
	}

	// 系统声音，sound 为 RingtoneManager 的类型
	public void PlaySound(int sound)
	{
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		try
		{
			// Plays the default sound for the given RingtoneManager type, e.g.
			// RingtoneManager.TYPE_NOTIFICATION.
			mp.setDataSource(context, RingtoneManager.getDefaultUri(sound));

			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			mp.release();
		}

	}

	public void letCamera()
	{
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 1 is shared with letVideo, so onActivityResult cannot tell a photo from a
		// video by the code alone.
		ac.startActivityForResult(imageCaptureIntent, 1);

	}


	public void letVideo()
	{

		Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		ac.startActivityForResult(intentVideo, 1);
	}


	public void playVideo(String filePath)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		// Forces the MIME type, so only apps that accept video/mp4 are offered.
		intent.setDataAndType(Uri.parse(filePath), "video/mp4");
		ac.startActivity(intent);
	}


	public void openText(String filePath)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse(filePath), "text/plain");
		ac.startActivity(intent);
	}


	public void getSysImageGroup()
	{
		Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");

		innerIntent.setType("image/*");

		Intent wrapperIntent = Intent.createChooser(innerIntent, null);

		// Request code 2 marks an image-picker result.
		ac.startActivityForResult(wrapperIntent, 2);

	}

	public void letBrowser(String url)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		ac.startActivity(intent);

	}

}
