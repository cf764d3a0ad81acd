/*
 * Shows a grid of emotion images from EmotionUtils and reports the tapped one in two ways: to the
 * InteractiveFragment given by setFragment, and as a "getImage" broadcast carrying the drawable id
 * and its text code. Two parallel lists hold the same entries by index: drawable ids in emoj and
 * drawable-code pairs in emojList.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import utils.common.EmotionUtils;

public class EmotionFragment extends Fragment {

    private LayoutInflater inflater;
    /**
     * Parallel with emojList: index i of both lists holds the same emotion.
     */
    ArrayList<Integer> emoj = new ArrayList<>();
    ArrayList<Bean_Emotion> emojList = new ArrayList<Bean_Emotion>();
    private MyGridViewAdapter mMyAdapter;
    private InteractiveFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initEmoj rebuilds the lists on every call, so recreating the view without recreating the
        // fragment does not duplicate them.
        initEmoj();
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_emotion, container, false);

        GridView gv = ((GridView) view.findViewById(R.id.gv_emotion));
        mMyAdapter = new MyGridViewAdapter();
        gv.setAdapter(mMyAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // setFragment must have been called before any click, since fragment is used
                // without a null check.
                fragment.insertEmotion(emoj.get(position), emojList.get(position).code);
                Intent intent = new Intent();
                // Receivers can tell this broadcast by the action "getImage" and the extra from =
                // "Emotion".
                intent.setAction("getImage");
                intent.putExtra("from", "Emotion");
                intent.putExtra("image", emoj.get(position));
                intent.putExtra("code", emojList.get(position).code);
                getActivity().sendBroadcast(intent);
            }
        });
        return view;
    }

    private void initEmoj() {
        String[] code = EmotionUtils.getInstance().getCharList();
        int[] emojCode = EmotionUtils.getInstance().getDrawableList();
        emoj.clear();
        emojList.clear();
        // Loops over the code list, so the drawable list needs at least as many entries; code[i]
        // is paired with emojCode[i].
        for (int i = 0; i < code.length; i++) {
            emoj.add(emojCode[i]);
            emojList.add(new Bean_Emotion(emojCode[i], code[i]));
        }
    }

    public void setFragment(InteractiveFragment fragment) {
        this.fragment = fragment;
    }

    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emoj.size();
        }

        /**
         * Returns null here and id 0 below; the click listener reads the lists by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh item view on every call and ignores convertView.
            convertView = inflater.inflate(R.layout.item_emotion, parent, false);
            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);
            iv.setImageResource(emoj.get(position));
            return convertView;
        }
    }

    /**
     * Pairs a drawable id with its text code; only code is read in this file.
     */
    class Bean_Emotion {
        int drawable;
        String code;

        public Bean_Emotion(int drawable, String code) {
            super();
            this.drawable = drawable;
            this.code = code;
        }
    }
}
