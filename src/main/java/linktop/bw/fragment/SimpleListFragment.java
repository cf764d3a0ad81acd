/*
 * Base class for fragments that use the fragment_simple_list layout. onCreateView inflates the
 * binding, passes it to the subclass hook to fill, then returns its root view.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.jdkids.R;
import com.zendatro.jdkids.databinding.FragmentSimpleListBinding;

public abstract class SimpleListFragment extends BaseFragment {
    /**
     * Called on every view creation, before the root view is returned.
     */
    protected abstract void onCreateView(FragmentSimpleListBinding binding);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSimpleListBinding binding = (FragmentSimpleListBinding)
                inflateDataBinding(inflater, R.layout.fragment_simple_list, container);
        onCreateView(binding);
        return binding.getRoot();
    }

}
