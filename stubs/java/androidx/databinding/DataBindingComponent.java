// Stand-in for the data binding runtime: the component handed to bindings (no adapters are used here).
package androidx.databinding;

public interface DataBindingComponent {
}
