package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The result of the annotated method must be used.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface CheckResult
{
}
