/*
 * Base class for fragments, adding a helper that inflates a data-binding layout without attaching
 * it to the container and returns the binding typed as the caller expects.
 */
package linktop.bw.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public <T extends ViewDataBinding> T inflateDataBinding(LayoutInflater inflater, int resId, ViewGroup container) {
        T b = DataBindingUtil.inflate(inflater, resId, container, false);
        return b;
    }
}
