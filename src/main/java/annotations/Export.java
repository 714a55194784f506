package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotated member is called by scripts and other programs; keep its name.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Export
{
}
