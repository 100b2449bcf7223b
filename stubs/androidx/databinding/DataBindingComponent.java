// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding's runtime is
// not served by the registry): the type of the component a binding is made with; no layout of the
// app names binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
