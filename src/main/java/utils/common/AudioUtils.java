/*
 * Keeps one MediaPlayer in a static field and plays a path or URI through it asynchronously,
 * starting playback from its own prepared callback. It also writes audio bytes to a file and sets
 * a static flag when that write finishes. playAudio and mediaplayer replace or recreate the
 * player, and MediaplayerRelease frees it.
 */
package utils.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtils implements MediaPlayer.OnPreparedListener{
	private static AudioUtils mAudioUtils;
	private static boolean downsuc = false;
	private static MediaPlayer mediaPlayer;

	private AudioUtils(){
	}

	/**
	 * Lazy singleton with no locking; the player is created only together with the first instance.
	 */
	public static AudioUtils newIntance(){
		if (mAudioUtils == null) {
			mAudioUtils = new AudioUtils();
			mediaPlayer = new MediaPlayer();
		}
		return mAudioUtils;
	}

	public void MediaplayerRelease(){
		if (mediaPlayer !=null) {
			// After release the field is cleared, so mediaplayer() creates a fresh player.
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 *
	 * @param path 播放语音路径
	 */
	public void playAudio(Context context, String path) {
		if (mediaPlayer != null) {
			// Each call releases the previous player before building a new one, so only one clip
			// plays at a time.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			LogUtils.wtf("playAudio", "path:"+path);
		   	Uri uri = Uri.parse(path);
			mediaPlayer.setDataSource(context.getApplicationContext(), uri);
			// Preparation runs in the background, and onPrepared below then starts the clip.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void mediaReset() {
	}

	public static MediaPlayer mediaplayer(){
		// Recreates the player after a release cleared it. newIntance alone does not do this,
		// because the instance already exists after the first call.
		if (mediaPlayer == null) {
			newIntance();
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
		}

		return mediaPlayer;
	}

	public boolean downSuc() {
		return downsuc;
	}

	public void downloadAudioFile(String path, byte[] bytechg) {
		FileOutputStream fos = null;
		try {
			//创建父目录
			File file = new File(path);
			LogUtils.e("createTempFile......."+bytechg,"..."+file.getParentFile());
			// Missing parent directories are created before the stream opens; FileOutputStream
			// overwrites any existing file content.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			//创建空文件
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			int len = bytechg.length;
			fos.write(bytechg, 0, len);
			fos.flush();
			LogUtils.e("", "filecreated "+len);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		downsuc = true;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
}
