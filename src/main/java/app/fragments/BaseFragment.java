package app.fragments;

import androidx.fragment.app.Fragment;

import d.a.q.a_2;

/**
 * Base fragment that releases the held object when it is destroyed.
 */
public abstract class BaseFragment extends Fragment {

    public a_2 resources = new a_2();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, once per destruction.
        resources.b();
    }
}
