// Stand-in for the AMap SDK's Inputtips (com.amap.api.services.help), which no registry serves.
// There is no place database: the suggestions for a keyword K are "K", "K Road" and "K Station",
// in the district "K District" with an area code made from K's hash; a blank keyword gets none.
// They arrive on the main looper with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final String[] SUFFIXES = {"", " Road", " Station"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private volatile InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<Tip>();
                String keyword = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim();
                if (keyword.length() > 0) {
                    String adcode = String.format(Locale.US, "%06d", Math.abs(keyword.hashCode() % 1000000));
                    for (String suffix : SUFFIXES) {
                        tips.add(new Tip(keyword + suffix, keyword + " District", adcode));
                    }
                }
                InputtipsListener current = listener;
                if (current != null) {
                    current.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
