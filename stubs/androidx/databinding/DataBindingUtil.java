// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding's runtime is not
// served by the registry): the process-wide default binding component, which no code sets, so it
// stays null.
package androidx.databinding;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
