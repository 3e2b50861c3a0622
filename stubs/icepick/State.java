// Stand-in for icepick.State (Icepick), which no registry serves: marks a field whose value
// Icepick.saveInstanceState writes to the Bundle and restoreInstanceState reads back.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
