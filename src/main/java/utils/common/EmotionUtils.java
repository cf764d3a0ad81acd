/*
 * Shows certain single characters as drawable images. charList and drawableList are parallel
 * arrays, so index j maps a character to its drawable; convertToEmoj copies the text one char at a
 * time and places an ImageSpan over each char that matches.
 */
package utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zendatro.jdkids.R;

public class EmotionUtils{
	/**
	 * Created lazily on first getInstance call, with no synchronization.
	 */
	private static EmotionUtils mEmotionUtils;
	private String[] charList = new String[]{"\u2615","\u273f","\u2665","\u266b","\u2708","\u263b","\u2605","\u2600","\u2614","\u270c"};
	private int[] drawableList = new int[]{
			R.drawable.emoj_coffee2615, 
			R.drawable.emoj_flower273f,
			R.drawable.emoj_heart2665,
			R.drawable.emoj_music_266b,
			R.drawable.emoj_plane2708,
			R.drawable.emoj_smile263b,
			R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600,
			R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c
			};
	
	public static EmotionUtils getInstance(){
		if(mEmotionUtils == null){
			mEmotionUtils = new EmotionUtils();
		}
		return mEmotionUtils;
	}
	
	public SpannableStringBuilder convertToEmoj(Context mContext, String content) {
		if(content == null){
			return null;
		}
		SpannableStringBuilder spanStr = new SpannableStringBuilder();
		// Works on single UTF-16 chars; every listed character is one char, so a one-char
		// substring can match it.
		for(int i=0;i<content.length();i++){
			String temp = content.substring(i, i+1);
			spanStr.append(temp);
			for(int j=0;j<charList.length;j++){
				if(charList[j].equals(temp)){
	                //实例化Bitmap对象
					Bitmap bmap = BitmapFactory.decodeResource(mContext.getResources(), drawableList[j]);
	                ImageSpan imgSpan = new ImageSpan(mContext,bmap);
	                // Output positions equal input positions because each input char is appended
	                // exactly once, so i..i+1 covers the char just added.
	                spanStr.setSpan(imgSpan, i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		return spanStr;
	}

	/**
	 * Both getters return the internal arrays, so changing them changes the mapping for all
	 * callers.
	 */
	public String[] getCharList() {
		return charList;
	}

	public int[] getDrawableList() {
		return drawableList;
	}

}
