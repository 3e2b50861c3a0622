// Stand-in for androidx.databinding.DataBindingComponent, which the data binding annotation processor
// (databinding-compiler, not served) generates into each app. This app has no instance binding
// adapters, so the generated interface would have no methods.
package androidx.databinding;

public interface DataBindingComponent {
}
