/*
 * Collects a device ID and a key, each exactly 8 characters, from two text-input layouts, and
 * passes a valid pair to the host through OnBindListener. onAttach requires the host context to
 * implement that listener. onCreateView wires both fields, a help toggle and a next button. Typing
 * into a field clears its error message, and onPause hides the soft keyboard.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.jdkids.R;

import utils.common.KeyBoardUtils;
import utils.interfaces.OnBindListener;

public class AddByIDFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Starts false, so the first tap on the help button shows the help panel and the next tap
     * hides it again.
     */
    private boolean isHelpShow;
    private EditText mEtDevID, mEtAkey;
    private View addByIDHelpInfo;
    private TextInputLayout tilDevID, tilAkey;
    private OnBindListener mListener;


    @Override
    public void onAttach(Context context) {
        try{
            // The host must implement OnBindListener; otherwise attaching fails at once with a
            // rethrown ClassCastException, rather than failing later at the first bind.
            mListener = (OnBindListener) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement onItemClickListener");
        }
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_id, container , false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tilDevID = (TextInputLayout) view.findViewById(R.id.et_devid);
        tilAkey = (TextInputLayout) view.findViewById(R.id.et_akey);
        // Errors are shown on the TextInputLayout wrappers, while the text is read from the
        // EditText each wrapper holds.
        mEtDevID = tilDevID.getEditText();
        mEtAkey = tilAkey.getEditText();
        view.findViewById(R.id.add_by_id_help).setOnClickListener(this);
        addByIDHelpInfo = view.findViewById(R.id.add_by_id_help_info);
        Button next = (Button) view.findViewById(R.id.next);
        next.setOnClickListener(this);
        mEtDevID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the ID clears its error as soon as the user starts correcting it.
                tilDevID.setError("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        mEtAkey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilAkey.setError("");
                // For the key, error display is also switched off, which removes the space the
                // layout kept for the message.
                tilAkey.setErrorEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        KeyBoardUtils.hideKeybord(getActivity());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_by_id_help) {
            if (isHelpShow) {
                isHelpShow = false;
                // INVISIBLE rather than GONE keeps the panel's space in the layout, so the views
                // around it do not shift.
                addByIDHelpInfo.setVisibility(View.INVISIBLE);
            } else {
                isHelpShow = true;
                addByIDHelpInfo.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.next) {
            bind();
        }
    }

    private void bind() {
        String devid = mEtDevID.getText().toString();
        String akey = mEtAkey.getText().toString();
        // Only the lengths are checked, and the ID comes first: "1234567" with a 3-character key
        // shows only the ID error. The key is checked only once the ID has exactly 8 characters,
        // and two 8-character values go straight to the listener.
        if (devid.length() != 8) {
            tilDevID.setError(getString(R.string.insert_device_id_please));
        } else if (akey.length() != 8) {
            tilAkey.setError(getString(R.string.insert_akey_please));
        } else {
            mListener.onBindByID(devid, akey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
