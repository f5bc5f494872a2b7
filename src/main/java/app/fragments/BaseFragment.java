/*
 * Keeps RxJava subscriptions in one shared CompositeDisposable and disposes all of them when the
 * fragment is destroyed.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    public CompositeDisposable resources = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        resources.dispose();
    }
}
