/*
 * Base type for the progress_layout binding; its constructor passes only the component, root and
 * local field count upward.
 */
package app.databinding2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressLayoutBinding extends ViewDataBinding {
  public ProgressLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout playerListProgress) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
