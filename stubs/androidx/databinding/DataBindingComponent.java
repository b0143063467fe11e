// Stands in for androidx.databinding.DataBindingComponent, which the data binding compiler generates in real builds.
package androidx.databinding;

public interface DataBindingComponent {
}
